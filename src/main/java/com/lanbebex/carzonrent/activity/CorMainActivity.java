/*
 * The launcher and the chauffeur's home screen. On start it routes a vendor session to the vendor
 * home and a missing chauffeur session to the login screen. For a logged-in chauffeur it shows the
 * Accepted / Today / Tomorrow duty tabs, the ready / not-ready switch, the WhatsApp help link and
 * the language, pending-receipts and system-message controls,
 * starts the background service and the push-token registration, and hosts the trip screens
 * (pick-up, drop, extras, final bill) in frame_container. A trip screen is restored from the
 * application state kept by RentMeterDBHandler, and later trip screens arrive as
 * FragmentTransactionModel events posted by the duty actions.
 */
package com.lanbebex.carzonrent.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.autofilllocation.AddHomeLocationActivity;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.adapter.PendingReceiptAdapter;
import com.lanbebex.carzonrent.adapter.SpinnerAdapter;
import com.lanbebex.carzonrent.adapter.TabPagerAdapter;
import com.lanbebex.carzonrent.aynctask.GetDetailsForDutyReallocation;
import com.lanbebex.carzonrent.aynctask.GetFutureDutyAsyncTask;
import com.lanbebex.carzonrent.aynctask.UpdateLanbeBexDutyAllocation;
import com.lanbebex.carzonrent.aynctask.UpdateLanbeBexSettingsAsyncTask;
import com.lanbebex.carzonrent.fragment.ExtrasFragment;
import com.lanbebex.carzonrent.fragment.FinalBillFragment;
import com.lanbebex.carzonrent.fragment.PassengerDropFragment;
import com.lanbebex.carzonrent.fragment.PassengerPickUpFragment;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.listener.UserAction;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.DutySlipActionResponseModel;
import com.lanbebex.carzonrent.model.DutySlipInfo;
import com.lanbebex.carzonrent.model.FragmentTransactionModel;
import com.lanbebex.carzonrent.model.OfflineDuty;
import com.lanbebex.carzonrent.model.PauseResumeDutyResponse;
import com.lanbebex.carzonrent.model.UploadReceipt;
import com.lanbebex.carzonrent.service.LanbeBexService;
import com.lanbebex.carzonrent.service.intentservice.RegistrationIntentService;
import com.lanbebex.carzonrent.session.SessionManager;
import com.lanbebex.carzonrent.useraction.DriverStartAction;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.util.RequestApiUtility;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Its parts share state. TRIGGER_FUTURE_DUTY_CALL gates the background refetches,
 * ACCEPT_DUTY_ALREADY_CALLED keeps duty actions from overlapping, and the EventBus registration
 * held from onResume to onPause decides whether fetch and action results are shown or dropped.
 */
public class CorMainActivity extends AppCompatActivity {

    /**
     * The order fixes the pager indices: 0 is Accepted, 1 is Today and 2 is Tomorrow, as in
     * FutureDutyActivity and TabPagerAdapter.
     */
    private static final CharSequence tabTitles[] = {"Accepted", "Today", "Tomorrow"};

    /**
     * Cast from getApplication in onCreate and set to null in onDestroy; getFutureDuties,
     * onEvent(JSONObject), resumeDuty and the trip-screen event check for null, so late callbacks
     * return quietly.
     */
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Created once by initializeProgressDialog and reused for the fetch, language, DRM and duty
     * actions; show and dismiss calls are wrapped in try blocks, so a window error is ignored.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Assigned the default bus on resume. Its isRegistered check tells the async callbacks whether
     * this screen can still take a result.
     */
    private EventBus mEventBus;
    /**
     * Replaced by setPagerAdapter on every parsed result; showEmptyTabs builds one only when none
     * exists yet.
     */
    private TabPagerAdapter mTabPagerAdapter;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private SessionManager mSessionManager;
    private Unbinder mUnbinder;
    /**
     * Holds the last DRM message or reject-reason dialog created; the reason picker's OK button
     * dismisses whatever it holds, normally that picker.
     */
    private AlertDialog alertDialog;

    /**
     * True once onCreate has decided that this screen is the chauffeur home. A vendor or a missing
     * session only routes to another screen and finishes, so the lifecycle methods skip their work.
     */
    private boolean isChauffeurHome = false;

    /** Blocks overlapping accept / ignore / reject / resume actions, as in FutureDutyActivity. */
    private boolean ACCEPT_DUTY_ALREADY_CALLED = false;

    /** False while an action, message dialog or fetch is pending; gates the one-minute refresh. */
    private static boolean TRIGGER_FUTURE_DUTY_CALL = false;

    /**
     * True by default. setCurrentPage clears it, and the next duty result then raises a DRM alert
     * for the chosen day instead of opening the Today tab.
     */
    private boolean mMakeAPICall = true;

    /** The page setCurrentPage chose, opened again once the next duty result has rebuilt the pager. */
    private int mChosenPage;

    /** The swipe layout of the last fetch, stopped when its result arrives. */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Whether the last started fetch skipped the progress dialog; onEvent(JSONObject) then leaves
     * the dialog alone.
     */
    private boolean isSwiped;
    /**
     * Values from the last parsed result; showEmptyTabs puts them back into an empty pager's
     * bundle.
     */
    private boolean isTodayEnabled;
    private boolean isTomorrowEnabled;

    /** Guards the switch listener while the switch is set from the stored value. */
    private boolean isUpdatingReadySwitch = false;

    /**
     * A 60-second countdown with a 30-second interval: the ticks only log. onFinish fetches if the
     * flag allows, then restarts the countdown, so it repeats about once a minute until onPause or
     * onDestroy cancels it.
     */
    private CountDownTimer mRefreshTimer = new CountDownTimer(60000L, 30000L) {
        @Override
        public void onTick(long l) {
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::mRefreshTimer tick");
        }

        @Override
        public void onFinish() {
            // While a fetch, action or dialog is pending the flag is false, and that round is
            // skipped rather than queued.
            if (TRIGGER_FUTURE_DUTY_CALL)
                getFutureDuties(true, null);
            // Restarted whether or not this round fetched, so the next round checks the flag
            // again.
            mRefreshTimer.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application instance supplies the preferences, databases and Retrofit clients used
        // by every method below.
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        SharedPreferences preferences = mLanbeBexFactory.getPreferences();

        // A vendor session belongs to the vendor home.
        if (preferences.getBoolean("vendor_login", false)) {
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::vendor session::opening vendor home");
            // startActivity is followed by finish, so this screen leaves the back stack.
            // isChauffeurHome stays false, and onStart, onResume, onPause and onStop do nothing
            // for this instance.
            startActivity(new Intent(this, VendorHomeActivity.class));
            finish();
            return;
        }
        // Without a registered device and a login there is no chauffeur session.
        String deviceId = preferences.getString("device_id", "");
        String loginId = preferences.getString("login_id", "");
        // A null or empty value in either preference counts as no session; both the device id and
        // the login id must be present to go on.
        if (deviceId == null || "".equals(deviceId) || loginId == null || "".equals(loginId)) {
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::no chauffeur session::opening login");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // Set before any view work, so that from here on the lifecycle methods, the back stack
        // listener and the event handlers act.
        isChauffeurHome = true;
        LanbeBexLogger.getInstance().getLog().info("CorMainActivity::chauffeur home::device " + deviceId);
        // The stored language is applied before setContentView, so the layout is inflated after
        // the change.
        LanbeBexUtility.changeLanguage(mLanbeBexFactory, preferences.getString("language", null));
        setContentView(R.layout.activity_cor_main);
        mUnbinder = ButterKnife.bind(this);
        mSessionManager = SessionManager.getInstance(this);
        // The car id is copied into the session, where raiseDRMAlert reads it back for its
        // request.
        mSessionManager.setCarID(preferences.getString("car_id", ""));

        mTabLayout = (TabLayout) findViewById(R.id.tool_bar);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Created here, before any control can be used, so later actions that show it without a
        // null check find it ready.
        initializeProgressDialog();
        initReadyNotReadySwitch();
        showWhatsappNumber();
        initHomeControls();

        // A logged-in chauffeur is at least idle; a stale start or vendor state is corrected.
        RentMeterEnums.ApplicationStates state = mLanbeBexFactory.getOfflineDBHandler().getApplicationState();
        if (RentMeterEnums.ApplicationStates.INITIALISATION.equals(state)
                || RentMeterEnums.ApplicationStates.VENDOR_USER.equals(state)) {
            mLanbeBexFactory.getOfflineDBHandler().updateApplicationState(RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED);
        }

        startChauffeurServices();

        // The stored application state decides the trip screen, so an event left from an earlier
        // screen is dropped before the state is read.
        EventBus.getDefault().removeStickyEvent(FragmentTransactionModel.class);
        // Registered before the restore, so popping any trip screen, a restored one included,
        // brings the tabs and the switch back once frame_container is empty.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (isChauffeurHome && getSupportFragmentManager().findFragmentById(R.id.frame_container) == null) {
                    showHomeViews();
                }
            }
        });
        // The restore runs after the stale sticky event is removed and the state corrected.
        // onResume then makes the first fetch, and the flag set next lets the timer and the
        // refresh receiver fetch too.
        restoreRunningDuty();
        TRIGGER_FUTURE_DUTY_CALL = true;
    }

    /**
     * Safe to call again: it builds the dialog only when the field is null. The dialog cannot be
     * cancelled by the user, so only code dismisses it.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(CorMainActivity.this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Starts LanbeBexService (it keeps running only for a logged-in chauffeur) unless it already
     * runs, and registers the push token for this device.
     */
    private void startChauffeurServices() {
        try {
            // The start is skipped when the service already runs. From API level O the start is a
            // foreground-service start. Each of the two starts has its own try, so a failure is
            // logged and neither stops the other nor this screen.
            if (!LanbeBexUtility.isServiceRunning(this, LanbeBexService.class)) {
                Intent serviceIntent = new Intent(this, LanbeBexService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().error("CorMainActivity::unable to start LanbeBexService", e);
        }
        try {
            // The registration work gets an empty Intent; it takes no input from this screen.
            RegistrationIntentService.enqueueWork(this, new Intent());
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().error("CorMainActivity::unable to enqueue RegistrationIntentService", e);
        }
    }

    /**
     * Re-opens the trip screen of a running duty from the application state. Every trip screen
     * reads the duty from the running_duty preference; without it the state is reset to idle.
     */
    private void restoreRunningDuty() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A trip screen already in frame_container, such as one the fragment manager restored
        // after a recreation, is kept, so no second copy is stacked.
        if (fragmentManager.findFragmentById(R.id.frame_container) != null) {
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::restoreRunningDuty::trip screen already restored");
            return;
        }
        RentMeterEnums.ApplicationStates state = mLanbeBexFactory.getOfflineDBHandler().getApplicationState();
        LanbeBexLogger.getInstance().getLog().info("CorMainActivity::restoreRunningDuty::state::" + state);
        Fragment fragment;
        String fragmentName;
        // State to screen: PASSENGER_PICKUP opens pick-up, PASSENGER_STARTED the drop screen,
        // BILLING_CALCULATING the extras and BILLING_CALCULATED the final bill. Any other state,
        // idle included, opens nothing and leaves the running duty alone.
        switch (state) {
            case PASSENGER_PICKUP:
                fragment = new PassengerPickUpFragment();
                fragmentName = "PickUpFragment";
                break;
            case PASSENGER_STARTED:
                fragment = new PassengerDropFragment();
                fragmentName = "PassengerStartFragment";
                break;
            case BILLING_CALCULATING:
                fragment = new ExtrasFragment();
                fragmentName = "PassengerDropFragment";
                break;
            case BILLING_CALCULATED:
                fragment = new FinalBillFragment();
                fragmentName = "ExtrasFragment";
                break;
            default:
                return;
        }
        SharedPreferences preferences = mLanbeBexFactory.getPreferences();
        AcceptedDuty runningDuty = null;
        try {
            // running_duty holds the duty as Gson JSON, the form resumeDuty writes. An unreadable
            // value is logged and then treated like a missing one.
            String runningDutyJson = preferences.getString("running_duty", null);
            if (runningDutyJson != null) {
                runningDuty = new Gson().fromJson(runningDutyJson, AcceptedDuty.class);
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().error("CorMainActivity::restoreRunningDuty::running_duty unreadable", e);
        }
        // A trip state without a duty cannot build its screen, so the state drops to
        // JOB_NOT_ASSIGNED and the duty tabs stay in view.
        if (runningDuty == null) {
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::restoreRunningDuty::no running duty for state " + state);
            mLanbeBexFactory.getOfflineDBHandler().updateApplicationState(RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("duty", runningDuty);
        bundle.putString("device_id", preferences.getString("device_id", ""));
        if (fragment instanceof ExtrasFragment) {
            // The same distance and time PassengerDropAction hands to the extras screen.
            int distance = 0;
            try {
                String distanceMeters = preferences.getString("cor_distance_1", null);
                if (distanceMeters != null) {
                    // cor_distance_1 holds meters as text, rounded up to whole kilometres:
                    // "12345.6" gives ceil(12.3456) = 13. Text that is not a number leaves 0.
                    distance = (int) Math.ceil(Double.parseDouble(distanceMeters) / 1000);
                }
            } catch (NumberFormatException e) {
                distance = 0;
            }
            long endTime = preferences.getLong("passenger_ended_time", 0);
            long startTime = preferences.getLong("cor_passenger_start", 0);
            // endTime is multiplied by 1000 and startTime is not, so the first is read as seconds
            // and the second as milliseconds. With a start of 1,000,000 and an end of 1,600, the
            // gap is |1,000,000 − 1,600,000| / 1000 = 600 seconds.
            int time = (int) (Math.abs(startTime - endTime * 1000) / 1000);
            bundle.putString("distance_travelled", String.valueOf(distance));
            bundle.putInt("time_travelled", time);
        }
        fragment.setArguments(bundle);
        // cor_duty_slip is set to the restored duty's booking id, the same key resumeDuty writes
        // when a duty resumes.
        preferences.edit().putString("cor_duty_slip", runningDuty.getBookingId()).apply();
        LanbeBexLogger.getInstance().getLog().info("CorMainActivity::restoreRunningDuty::" + fragmentName + "::" + runningDuty.getBookingId());
        // Added to the back stack, so back removes the trip screen and the back stack listener
        // shows the home views again.
        fragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment, fragmentName)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The ready / not-ready switch stores its value in the not_ready preference. The trip screens
     * hide it and show "On Duty" while a duty runs.
     */
    private void initReadyNotReadySwitch() {
        View readySwitch = findViewById(R.id.readyNotReadySwitch);
        // readyNotReadySwitch may be a CompoundButton, which carries its own checked state, or any
        // other view, which flips the stored value on each click; without the view nothing is
        // wired.
        if (readySwitch instanceof CompoundButton) {
            ((CompoundButton) readySwitch).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isUpdatingReadySwitch) {
                        setReady(isChecked);
                    }
                }
            });
        } else if (readySwitch != null) {
            readySwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plain view has no state of its own, so the new value is the opposite of
                    // the stored one.
                    setReady(!isAvailable());
                }
            });
        }
        // Sets the views from the stored value once, when the screen is built.
        updateReadyNotReadyViews();
    }

    private void setReady(boolean ready) {
        LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Ready switch::" + (ready ? "Ready" : "Not Ready"));
        // Stored inverted: ready true writes not_ready false, which isAvailable reads back as
        // available.
        mLanbeBexFactory.getPreferences().edit().putBoolean("not_ready", !ready).apply();
        mLanbeBexFactory.trackEvent("Chauffeur Home Screen", "Ready Switch", ready ? "Ready" : "Not Ready");
        updateReadyNotReadyViews();
        // The accepted tab's alert row shows whether the chauffeur is available.
        if (mTabPagerAdapter != null) {
            mTabPagerAdapter.notifyDataSetChanged();
        }
    }

    private void updateReadyNotReadyViews() {
        boolean ready = isAvailable();
        View readySwitch = findViewById(R.id.readyNotReadySwitch);
        if (readySwitch != null) {
            readySwitch.setVisibility(View.VISIBLE);
            if (readySwitch instanceof CompoundButton) {
                // setChecked calls the change listener when the checked state changes. The guard
                // keeps a refresh from the stored value from being taken as the chauffeur's
                // toggle, then stored and tracked again.
                isUpdatingReadySwitch = true;
                ((CompoundButton) readySwitch).setChecked(ready);
                isUpdatingReadySwitch = false;
            }
        }
        View readyText = findViewById(R.id.readyNotReadyText);
        // The Not Ready text breaks onto two lines; it is green while ready and red otherwise, at
        // size 15.
        if (readyText instanceof TextView) {
            ((TextView) readyText).setText(ready ? "Ready" : "Not \nReady");
            ((TextView) readyText).setTextColor(ContextCompat.getColor(this, ready ? R.color.dark_green : R.color.red_alert));
            ((TextView) readyText).setTextSize(15);
        }
    }

    /** Shows the duty tabs and the ready switch again once no trip screen is shown. */
    private void showHomeViews() {
        // Both frame_layout and frame_Layout are looked up, and each is shown if the layout has
        // it.
        View frameLayout = findViewById(R.id.frame_layout);
        if (frameLayout != null) frameLayout.setVisibility(View.VISIBLE);
        View frameLayout2 = findViewById(R.id.frame_Layout);
        if (frameLayout2 != null) frameLayout2.setVisibility(View.VISIBLE);
        updateReadyNotReadyViews();
    }

    private boolean isTripScreenShown() {
        // Any fragment in frame_container counts as a trip screen, whatever its type.
        return getSupportFragmentManager().findFragmentById(R.id.frame_container) != null;
    }

    /** The help desk number the login stored; the WhatsApp link opens a chat with it. */
    private void showWhatsappNumber() {
        String number = mLanbeBexFactory.getPreferences().getString("customer_number", "");
        View numberView = findViewById(R.id.watsppcontactnum);
        // A missing or whitespace-only number leaves the view with the text the layout gave it.
        if (numberView instanceof TextView && number != null && !"".equals(number.trim())) {
            ((TextView) numberView).setText(number.trim());
        }
    }

    /**
     * Opens a WhatsApp chat with the help desk number (bound to watsppcontactimge and
     * watsppcontactnum).
     */
    public void whatsappSeva() {
        LanbeBexLogger.getInstance().getLog().info("CorMainActivity::whatsappSeva clicked");
        LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplication();
        lanbeBexFactory.trackEvent("Chauffeur Home Screen", "Action", "WhatsApp Seva");
        String number = lanbeBexFactory.getPreferences().getString("customer_number", "");
        // Only digits are kept for the chat link: "+1 (234) 567" becomes "1234567". A number
        // without digits ends in the not-found toast and no link is opened.
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        if ("".equals(digits)) {
            Toast.makeText(this, "Help desk number not found", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + digits));
        try {
            // Without an app for the link, startActivity throws ActivityNotFoundException, which
            // the catch turns into a toast.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::whatsappSeva::no app to open " + intent.getData());
            Toast.makeText(this, "WhatsApp is not available on this phone", Toast.LENGTH_SHORT).show();
        }
    }

    /** The language, pending-receipts and system-message controls of the home's header row. */
    private void initHomeControls() {
        // findViewById results are used without null checks, so the layout must have all six of
        // these buttons, or onCreate throws.
        findViewById(R.id.languageButton).setOnClickListener(v -> chooseLanguage());
        findViewById(R.id.pendingReceiptsButton).setOnClickListener(v -> showPendingReceipts());
        findViewById(R.id.systemNotificationButton).setOnClickListener(v -> {
            mLanbeBexFactory.trackEvent("Chauffeur Home Screen", "Action", "System Notifications");
            startActivity(new Intent(CorMainActivity.this, SystemNotificationActivity.class));
        });
        // Hand-over of this car to another chauffeur, a DRM complaint and the car's home location.
        findViewById(R.id.requestHandoverButton).setOnClickListener(v -> startActivity(new Intent(CorMainActivity.this, RequestHandoverActivity.class)
                .putExtra("CAR_ID", mLanbeBexFactory.getPreferences().getString("car_id", ""))));
        findViewById(R.id.drmIssueButton).setOnClickListener(v -> startActivity(new Intent(CorMainActivity.this, DRMIssueActivity.class)));
        findViewById(R.id.homeLocationButton).setOnClickListener(v -> startActivity(new Intent(CorMainActivity.this, AddHomeLocationActivity.class)));
    }

    /**
     * Lets the chauffeur pick the app's language; the choice is kept in the language preference,
     * which every screen applies, and sent to the server with UpdateLanbeBexSettings.
     */
    private void chooseLanguage() {
        // The two arrays share indices, so the item the chauffeur picks sends the code at the same
        // position: the second item, Hindi, sends "hi".
        final String[] languageCodes = {"en", "hi"};
        String[] languageNames = {"English", "Hindi"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Language");
        builder.setItems(languageNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateLanguage(languageCodes[which]);
            }
        });
        builder.create().show();
    }

    private void updateLanguage(final String language) {
        final SharedPreferences preferences = mLanbeBexFactory.getPreferences();
        LanbeBexLogger.getInstance().getLog().info("CorMainActivity::updateLanguage::" + language);
        // The dialog shows until the server answers; the language changes only after a success.
        if (mProgressDialog == null) initializeProgressDialog();
        try {
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.show();
        } catch (Exception e) {
        }
        new UpdateLanbeBexSettingsAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
            @Override
            public void onResponseReceived(Object response, String className) {
                dismissProgressDialog(false);
                // The screen may have finished while the request ran; then nothing more is done,
                // not even the error toast.
                if (isFinishing() || mLanbeBexFactory == null) {
                    return;
                }
                if (response == null) {
                    displayError(getString(R.string.server_unreachable));
                    return;
                }
                // optString returns the text "null" for a JSON null value, so that text counts as
                // no failure, the same as a missing key.
                String failureMessage = ((JSONObject) response).optString("FailureMessage", null);
                if (failureMessage != null && !"null".equals(failureMessage)) {
                    displayError(failureMessage);
                    return;
                }
                // Written before recreate, so the rebuilt screen's onCreate reads the new language
                // and applies it before inflating the layout.
                preferences.edit().putString("language", language).apply();
                LanbeBexUtility.changeLanguage(mLanbeBexFactory, language);
                mLanbeBexFactory.trackEvent("Chauffeur Home Screen", "Language", language);
                recreate();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, preferences.getString("car_id", ""),
                preferences.getString("car_status", ""), language);
    }

    /**
     * Lists the duties whose receipts (toll, parking, others) still wait to be uploaded; a row
     * opens UploadReceiptActivity for that duty.
     */
    private void showPendingReceipts() {
        List<UploadReceipt> uploadReceipts = null;
        try {
            // A failed query is logged and then handled like an empty table, so both end in the
            // no-pending toast.
            uploadReceipts = mLanbeBexFactory.getUploadReceiptsDao().queryForAll();
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().error("CorMainActivity::showPendingReceipts", e);
        }
        if (uploadReceipts == null || uploadReceipts.isEmpty()) {
            displayError("No pending receipts");
            return;
        }
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Pending receipts");
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PendingReceiptAdapter(this, uploadReceipts, dialog));
        dialog.setContentView(recyclerView);
        dialog.show();
    }

    /** The chauffeur is available unless the switch is set to not ready. */
    public boolean isAvailable() {
        // A missing not_ready preference reads as false, so a chauffeur counts as available until
        // switching to not ready.
        return !((LanbeBexFactory) getApplication()).getPreferences().getBoolean("not_ready", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A vendor or login redirect already finished in onCreate, so there is nothing here to
        // register or fetch.
        if (!isChauffeurHome) {
            return;
        }
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        // Registration lasts from here to onPause, so fetch and action results that arrive while
        // the screen is paused find it unregistered and are dropped.
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        // While a trip screen covers the tabs the list refreshes without a progress dialog.
        getFutureDuties(isTripScreenShown(), null);
        // The refresh countdown starts again on every resume; onPause cancels it.
        if (mRefreshTimer != null)
            mRefreshTimer.start();
        LanbeBexUtility.sendBroadCastToService(this);
    }

    @Override
    protected void onPause() {
        if (isChauffeurHome) {
            // Cleared so that nothing that runs while the screen is paused starts a fetch.
            // onResume fetches again anyway.
            TRIGGER_FUTURE_DUTY_CALL = false;
            if (mRefreshTimer != null)
                mRefreshTimer.cancel();
            LanbeBexUtility.sendBroadCastToService(this);
            if (mEventBus != null && mEventBus.isRegistered(this))
                mEventBus.unregister(this);
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isChauffeurHome) {
            // All four actions lead to the same refresh. RECEIVER_NOT_EXPORTED lets only
            // broadcasts from this app reach the receiver.
            IntentFilter intentFilter = new IntentFilter("REFRESH_SCREEN");
            intentFilter.addAction("lanbebex_refresh_screen");
            intentFilter.addAction("API_FUTURE_DUTY");
            intentFilter.addAction("lanbebex_api_future_duty");
            ContextCompat.registerReceiver(this, refreshReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onStop() {
        if (isChauffeurHome) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the empty catch lets onStop finish either way.
                unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            // Cancelled and cleared first, so no tick or finish runs against a destroyed screen.
            mRefreshTimer = null;
        }
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        } catch (Exception e) {
        }
        mProgressDialog = null;
        if (mUnbinder != null) {
            try {
                mUnbinder.unbind();
            } catch (Exception e) {
            }
            mUnbinder = null;
        }
        mTabPagerAdapter = null;
        mViewPager = null;
        mTabLayout = null;
        // Cleared last; getFutureDuties and onEvent(JSONObject) test it and return early when a
        // late callback reaches them.
        mLanbeBexFactory = null;
        super.onDestroy();
    }

    /** Refreshes the duty lists when the service jobs ask for it and no trip screen is shown. */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::refreshReceiver::" + intent.getAction());
            // Skipped while a trip screen covers the lists, and while the flag says a fetch,
            // action or dialog is pending.
            if (TRIGGER_FUTURE_DUTY_CALL && !isTripScreenShown()) {
                getFutureDuties(true, null);
            }
        }
    };

    /**
     * Fetches the accepted, today and tomorrow duties of the chauffeur's car, as FutureDutyActivity
     * does in driver mode. The result reaches onEvent(JSONObject) through EventBus.
     */
    public void getFutureDuties(boolean isSwipeRefresh, SwipeRefreshLayout swipeRefreshLayout) {
        if (mLanbeBexFactory == null) {
            return;
        }
        String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
        int chauffeurId = mLanbeBexFactory.getPreferences().getInt("chauffeur_id", 0);
        int chauffeurStatus = mLanbeBexFactory.getPreferences().getInt("chauffeur_status", 0);
        LanbeBexLogger.getInstance().getLog().info("CorMainActivity::getFutureDuties::carId::" + carId);
        // Both car_id and car_status must be non-empty; otherwise no request is made and an error
        // toast shows.
        if (carId != null && carStatus != null && !"".equals(carId) && !"".equals(carStatus)) {
            // Cleared while the fetch runs; the result handling, a parse error or a start failure
            // sets it back to true.
            TRIGGER_FUTURE_DUTY_CALL = false;
            if (mProgressDialog == null)
                initializeProgressDialog();
            if (!isSwipeRefresh)
                try {
                    mProgressDialog.setMessage(getString(R.string.getting_result));
                    mProgressDialog.show();
                } catch (Exception e) {
                }
            GetFutureDutyAsyncTask getFutureDutyAsyncTask = new GetFutureDutyAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(),
                    new ResponseListener() {
                        @Override
                        public void onResponseReceived(Object response, String className) {
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            // The result is posted only while this screen is registered, between
                            // onResume and onPause. Otherwise it is dropped and the flag is reset,
                            // so a later refresh can run.
                            if (mEventBus != null && mEventBus.isRegistered(CorMainActivity.this)) {
                                if (response != null) {
                                    // postSticky hands the result to onEvent(JSONObject) and also
                                    // keeps it as the bus's last sticky JSONObject.
                                    mEventBus.postSticky((JSONObject) response);
                                } else {
                                    TRIGGER_FUTURE_DUTY_CALL = true;
                                    Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                TRIGGER_FUTURE_DUTY_CALL = true;
                            }
                        }
                    }, "FDS");
            try {
                int carStatusInt;
                try {
                    // A car_status that is not a number is sent as 0 instead of failing the fetch.
                    carStatusInt = Integer.valueOf(carStatus);
                } catch (NumberFormatException nfe) {
                    carStatusInt = 0;
                }
                // Integer.valueOf(carId) throws NumberFormatException for a non-numeric id, which
                // the outer catch reports. The six parameters are the car id, the car status, two
                // zeros, the chauffeur id and the chauffeur status.
                getFutureDutyAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.valueOf(carId), carStatusInt, 0, 0, chauffeurId, chauffeurStatus);
                // Recorded only after the task has started, so a start failure leaves the previous
                // fetch's values in place.
                mSwipeRefreshLayout = swipeRefreshLayout;
                isSwiped = isSwipeRefresh;
            } catch (NumberFormatException nfe) {
                LanbeBexLogger.getInstance().getLog().info("CorMainActivity::NumberFormatException::" + nfe);
                TRIGGER_FUTURE_DUTY_CALL = true;
                displayError(getString(R.string.car_id_not_found));
                dismissProgressDialog(isSwipeRefresh);
            }
        } else {
            // The flag stays false on this path, so the timer and receiver refreshes stay off
            // until another path sets it true.
            TRIGGER_FUTURE_DUTY_CALL = false;
            displayError(getString(R.string.car_id_status_not_found));
            dismissProgressDialog(isSwipeRefresh);
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Error" + carId + ":::" + carStatus);
        }
    }

    private void dismissProgressDialog(boolean isSwipeRefresh) {
        // Dismisses only when the fetch had shown the dialog, that is, when it was not a swipe
        // refresh.
        if (!isSwipeRefresh)
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            } catch (Exception e) {
            }
    }

    private void displayError(String errorMessage) {
        Toast.makeText(CorMainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Switches the pager to the given page and arms a DRM alert for that day on the next duty
     * result.
     */
    public void setCurrentPage(int position) {
        if (mViewPager != null) {
            // A false mMakeAPICall tells the next onEvent(JSONObject) to reopen mChosenPage and
            // call raiseDRMAlert; the page change itself makes no request.
            mMakeAPICall = false;
            mChosenPage = position;
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * Parses a duty result posted by getFutureDuties (class_name FDS), hides accepted duties that
     * still have pending offline work or are finished locally, and rebuilds the three tabs.
     */
    @Subscribe
    public void onEvent(JSONObject jsonObject) {
        String responseJson = null;
        if (jsonObject != null) {
            try {
                // Only results tagged FDS carry duty lists. Any other class_name or a missing key
                // leaves responseJson null and leads to the else branch below.
                String className = jsonObject.getString("class_name");
                if (className != null && "FDS".equals(className)) {
                    responseJson = jsonObject.getString("message");
                }
            } catch (Exception e) {
            }
        }
        if (mLanbeBexFactory == null) {
            return;
        }

        Bundle bundle = new Bundle();
        if (responseJson != null) {
            // The dialog was shown only for fetches that were not swipe refreshes, so only those
            // dismiss it here.
            if (!isSwiped) {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                } catch (Exception e) {
                }
            }
            try {
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
            }
            try {
                LanbeBexLogger.getInstance().getLog().info("CorMainActivity:::Result" + responseJson);
                JSONObject resultJson = new JSONObject(responseJson);
                // getBoolean, getString, getJSONArray and getJSONObject throw JSONException when a
                // key is missing or has the wrong type. The catch below then shows empty tabs and
                // resets both flags.
                isTodayEnabled = resultJson.getBoolean("is_today_enabled");
                isTomorrowEnabled = resultJson.getBoolean("is_tomorrow_enabled");
                String todayMessage = resultJson.getString("today_message");
                String tomorrowMessage = resultJson.getString("tomorrow_message");
                String upcomingBlockReason = resultJson.getString("UpcomingBlockReason");
                JSONArray todayDutyInfoArray = resultJson.getJSONArray("today");
                JSONArray tomorrowDutyInfoArray = resultJson.getJSONArray("tomorrow");
                JSONArray acceptedDutyArray = resultJson.getJSONArray("acceptedDutyList");
                JSONObject DRMAlertStatus = resultJson.getJSONObject("DRMAlertStatus");
                boolean showTodayAlertBtn = DRMAlertStatus.getBoolean("DisplayTodayAlertButton");
                boolean showTomorrowAlertBtn = DRMAlertStatus.getBoolean("DisplayTomorrowAlertButton");
                Gson gson = new Gson();
                if (mTabLayout != null) mTabLayout.setVisibility(View.VISIBLE);

                List<DutySlipInfo> todayDutySlipInfoList = new ArrayList<>();
                List<DutySlipInfo> tomorrowDutySlipInfoList = new ArrayList<>();
                List<AcceptedDuty> acceptedDutyList = new ArrayList<>();
                for (int i = 0; i < todayDutyInfoArray.length(); i++) {
                    DutySlipInfo dutySlipInfo = gson.fromJson(String.valueOf(todayDutyInfoArray.getJSONObject(i)), DutySlipInfo.class);
                    if (dutySlipInfo != null) {
                        todayDutySlipInfoList.add(dutySlipInfo);
                    }
                }
                for (int i = 0; i < tomorrowDutyInfoArray.length(); i++) {
                    DutySlipInfo dutySlipInfo = gson.fromJson(String.valueOf(tomorrowDutyInfoArray.getJSONObject(i)), DutySlipInfo.class);
                    if (dutySlipInfo != null) {
                        tomorrowDutySlipInfoList.add(dutySlipInfo);
                    }
                }
                List<AcceptedDuty> serverAcceptedDuties = new ArrayList<>();
                // An offline row whose duty slip number equals an accepted duty's booking id marks
                // a duty whose local work is still pending.
                List<OfflineDuty> offlineDuties = mLanbeBexFactory.getOfflineDBHandler().getTopOfflineTableRow();
                LanbeBexLogger.getInstance().getLog().info("CorMainActivity::List of offlineDuties::" + offlineDuties);
                // finished_duty holds a Gson JSON list of duties closed on this device; when it is
                // absent the list is empty.
                String finishedDutyJson = mLanbeBexFactory.getPreferences().getString("finished_duty", null);
                List<AcceptedDuty> finishedDutiesList = finishedDutyJson == null ? new ArrayList<AcceptedDuty>()
                        : new Gson().<List<AcceptedDuty>>fromJson(finishedDutyJson, new TypeToken<List<AcceptedDuty>>() {
                }.getType());
                // countOfResumeDuty counts the RESUME duties shown, and isNotFoundStartDuty turns
                // false at the first START duty shown. Together they choose which REJECT duty gets
                // setDutyState() below.
                int countOfResumeDuty = 0;
                boolean isDutyShowable = true;
                boolean isNotFoundStartDuty = true;
                for (int i = 0; i < acceptedDutyArray.length(); i++) {
                    AcceptedDuty acceptedDuty = gson.fromJson(String.valueOf(acceptedDutyArray.getJSONObject(i)), AcceptedDuty.class);
                    if (acceptedDuty == null) {
                        continue;
                    }
                    // Every parsed duty goes to serverAcceptedDuties, shown or hidden, for the
                    // copy stored after the loop.
                    serverAcceptedDuties.add(acceptedDuty);
                    // Non-RESUME duties are checked against the offline table, and RESUME duties
                    // against the locally finished list.
                    if (!"RESUME".equals(acceptedDuty.getDutyState())) {
                        // Hide duties still pending in the offline table
                        for (OfflineDuty offlineDuty : offlineDuties) {
                            if (offlineDuty.getDutySlipNumber().equals(acceptedDuty.getBookingId())) {
                                LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Cannot show this OfflineDuty");
                                isDutyShowable = false;
                            }
                        }
                    } else if (finishedDutiesList != null) {
                        // Hide resumed duties that are already finished locally
                        for (AcceptedDuty finishedDuty : finishedDutiesList) {
                            if (finishedDuty.getBookingId() != null && finishedDuty.getBookingId().equals(acceptedDuty.getBookingId())) {
                                LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Cannot show this acceptedDuty");
                                isDutyShowable = false;
                            }
                        }
                    }
                    if ("REJECT".equals(acceptedDuty.getDutyState())) {
                        // A REJECT duty is always shown, even when a check above hid it.
                        isDutyShowable = true;
                    }
                    if (isDutyShowable) {
                        LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Can show this acceptedDuty" + acceptedDuty);
                        if ("RESUME".equals(acceptedDuty.getDutyState())) {
                            countOfResumeDuty++;
                        }
                        if ("START".equals(acceptedDuty.getDutyState())) {
                            isNotFoundStartDuty = false;
                        }
                        // Only the first REJECT duty shown before any START duty, and while fewer
                        // than two RESUME duties have been shown, gets setDutyState(). Example:
                        // states RESUME, REJECT, REJECT: the first REJECT qualifies and clears the
                        // flag, so the second does not.
                        if ("REJECT".equals(acceptedDuty.getDutyState()) && countOfResumeDuty < 2 && isNotFoundStartDuty) {
                            acceptedDuty.setDutyState();
                            isNotFoundStartDuty = false;
                        }
                        acceptedDutyList.add(acceptedDuty);
                    }
                    // Reset for the next duty, since the checks above can only clear it.
                    isDutyShowable = true;
                }
                // The service's notification lists the paused duties from this copy.
                mLanbeBexFactory.getDutySharedPref().edit().putString("duty", gson.toJson(serverAcceptedDuties)).apply();

                // The lists are declared as List, while putParcelableArrayList takes an ArrayList,
                // so each is copied into one.
                bundle.putParcelableArrayList("accepted_duty_list", new ArrayList<>(acceptedDutyList));
                bundle.putParcelableArrayList("today_duty_list", new ArrayList<>(todayDutySlipInfoList));
                bundle.putBoolean("isTodayEnabled", isTodayEnabled);
                bundle.putBoolean("isTomorrowEnabled", isTomorrowEnabled);
                bundle.putString("todayMessage", todayMessage);
                bundle.putString("carID", mLanbeBexFactory.getPreferences().getString("car_id", null));
                bundle.putParcelableArrayList("tomorrow_duty_list", new ArrayList<>(tomorrowDutySlipInfoList));
                bundle.putString("tomorrowMessage", tomorrowMessage);
                bundle.putString("UpcomingBlockReason", upcomingBlockReason);
                bundle.putBoolean("showTodayAlertBtn", showTodayAlertBtn);
                bundle.putBoolean("showTomorrowAlertBtn", showTomorrowAlertBtn);
                setPagerAdapter(bundle);
                // Runs after setPagerAdapter, whose setupWithViewPager recreates the tabs from the
                // adapter titles, so the counts land on the new tabs, for example "Accepted:2",
                // "Today:0" and "Tomorrow:3".
                setTabCounts(acceptedDutyList.size(), todayDutySlipInfoList.size(), tomorrowDutySlipInfoList.size());
                if (mViewPager != null) {
                    // Open Today tab by default, else the page chosen for the alert below
                    mViewPager.setCurrentItem(mMakeAPICall ? 1 : mChosenPage);
                }
                // A parsed result lets the timer and the receiver refresh again.
                TRIGGER_FUTURE_DUTY_CALL = true;
                if (!mMakeAPICall) {
                    raiseDRMAlert(todayDutySlipInfoList, tomorrowDutySlipInfoList);
                }
                // Reset to the default, so only the result right after setCurrentPage raises an
                // alert.
                mMakeAPICall = true;
            } catch (Exception e) {
                // On a parse error the pending alert is dropped as well, and the tabs show empty.
                mMakeAPICall = true;
                TRIGGER_FUTURE_DUTY_CALL = true;
                LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Exception::" + e);
                showEmptyTabs(bundle);
            }
        } else {
            mMakeAPICall = true;
            // A null or non-FDS JSONObject changes nothing beyond the reset above; an FDS result
            // without a message empties the tabs and shows the no-result toast.
            if (jsonObject != null) {
                try {
                    String className = jsonObject.getString("class_name");
                    if (className != null && "FDS".equals(className)) {
                        showEmptyTabs(bundle);
                        TRIGGER_FUTURE_DUTY_CALL = true;
                        displayError(getString(R.string.no_result_found));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void setPagerAdapter(Bundle bundle) {
        // A new adapter each time takes the whole bundle; the pager and the tab layout are then
        // wired to it.
        mTabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles, bundle, mLanbeBexFactory);
        if (mViewPager == null) mViewPager = (ViewPager) findViewById(R.id.pager);
        if (mViewPager != null) {
            mViewPager.setAdapter(mTabPagerAdapter);
            // With three pages, a limit of 3 keeps every page's fragment built while the chauffeur
            // swipes.
            mViewPager.setOffscreenPageLimit(3);
            if (mTabLayout != null) {
                mTabLayout.setupWithViewPager(mViewPager);
            }
        }
    }

    private void setTabCounts(int accepted, int today, int tomorrow) {
        if (mTabLayout != null) {
            // getTabAt returns null for an index that does not exist, so each tab is checked
            // before its text is set.
            TabLayout.Tab tabAccepted = mTabLayout.getTabAt(0);
            if (tabAccepted != null) tabAccepted.setText("Accepted:" + accepted);
            TabLayout.Tab tabToday = mTabLayout.getTabAt(1);
            if (tabToday != null) tabToday.setText("Today:" + today);
            TabLayout.Tab tabTomorrow = mTabLayout.getTabAt(2);
            if (tabTomorrow != null) tabTomorrow.setText("Tomorrow:" + tomorrow);
        }
    }

    /** Without a usable result the tabs show "No duty found". */
    private void showEmptyTabs(Bundle bundle) {
        // The first failure builds an empty pager, and carID and UpcomingBlockReason stay unset on
        // this path. Later failures keep the existing pager.
        if (mTabPagerAdapter == null) {
            bundle.putParcelableArrayList("accepted_duty_list", new ArrayList<AcceptedDuty>());
            bundle.putParcelableArrayList("today_duty_list", new ArrayList<DutySlipInfo>());
            bundle.putBoolean("isTodayEnabled", isTodayEnabled);
            bundle.putBoolean("isTomorrowEnabled", isTomorrowEnabled);
            bundle.putString("todayMessage", "No duty found");
            bundle.putParcelableArrayList("tomorrow_duty_list", new ArrayList<DutySlipInfo>());
            bundle.putString("tomorrowMessage", "No duty found");
            bundle.putBoolean("showTodayAlertBtn", false);
            bundle.putBoolean("showTomorrowAlertBtn", false);
            setPagerAdapter(bundle);
        } else {
            try {
                // With a pager already built, an empty JSONObject goes to the existing adapter
                // instead of building a new one; any exception is only logged.
                mTabPagerAdapter.notifyDataSetChanged(new JSONObject(), mTabLayout);
            } catch (Exception je) {
                LanbeBexLogger.getInstance().getLog().info("CorMainActivity::getFutureDuty::exception::" + je);
            }
        }
    }

    /**
     * Raises the "need duties / not available" DRM alert for the page chosen by setCurrentPage,
     * as FutureDutyActivity does.
     */
    private void raiseDRMAlert(List<DutySlipInfo> todayDutySlipInfoList, List<DutySlipInfo> tomorrowDutySlipInfoList) {
        // The page starts as the pager's current item. A Today or Tomorrow availability in the
        // session overrides it and is then cleared, so it applies to one alert only.
        int dutyItemToShowAlert = mViewPager != null ? mViewPager.getCurrentItem() : 0;
        String availability = mSessionManager.getAvailability();
        if ("Today".equalsIgnoreCase(availability)) {
            dutyItemToShowAlert = 1;
        }
        if ("Tomorrow".equalsIgnoreCase(availability)) {
            dutyItemToShowAlert = 2;
        }
        mSessionManager.setAvailability(null);
        String day = "";
        // Starts as Today's count. On page 0 the day stays empty and no slip numbers are added,
        // but Today's count is still sent.
        int upcomingDutyCount = todayDutySlipInfoList.size();
        String dutySlipNumbers = "";
        if (dutyItemToShowAlert == 2) {
            day = "Tomorrow";
            upcomingDutyCount = tomorrowDutySlipInfoList.size();
            for (DutySlipInfo dutySlipInfo : tomorrowDutySlipInfoList) {
                // Each number is appended after a comma, so slips 101 and 102 give ",101,102",
                // with a leading comma.
                dutySlipNumbers = dutySlipNumbers + "," + dutySlipInfo.getDutySlipNumber();
            }
        } else if (dutyItemToShowAlert == 1) {
            day = "Today";
            for (DutySlipInfo dutySlipInfo : todayDutySlipInfoList) {
                dutySlipNumbers = dutySlipNumbers + "," + dutySlipInfo.getDutySlipNumber();
            }
        }
        // "AutoClosed" goes into two arguments when the chosen day has duties; otherwise both get
        // empty text.
        String autoClosedFlag = upcomingDutyCount > 0 ? "AutoClosed" : "";
        String requestString = LanbeBexUtility.getJsonRequestForDRMAlert(mSessionManager.getCarID(), "1", day, autoClosedFlag, autoClosedFlag,
                dutySlipNumbers, upcomingDutyCount, "NA", Constants.CheckAvailibilty);
        LanbeBexLogger.getInstance().getLog().info("DRM Request::" + requestString);
        // A null request means nothing could be built, so no call is made and no dialog is shown.
        if (requestString == null) {
            return;
        }
        // Sent form-encoded, unlike the JSON bodies of the accept, reject and resume calls.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), requestString);
        Call<AcknowledgeMessage> acknowledgeMessageCall = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).createDRMAlert(body);
        if (mProgressDialog == null) initializeProgressDialog();
        try {
            mProgressDialog.setMessage("Raising DRM request..");
            mProgressDialog.show();
        } catch (Exception e) {
        }
        // Copied into a final local so the callback can read it.
        final int finalUpcomingDutyCount = upcomingDutyCount;
        acknowledgeMessageCall.enqueue(new Callback<AcknowledgeMessage>() {
            @Override
            public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                try {
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                } catch (Exception e) {
                }
                if (response != null && response.body() != null) {
                    AcknowledgeMessage acknowledgeMessage = response.body();
                    LanbeBexLogger.getInstance().getLog().info("DRM Response::" + acknowledgeMessage.isSuccess());
                    if (acknowledgeMessage.isSuccess()) {
                        // A success for a day with duties shows nothing. Only a success with no
                        // duties shows the message and fetches again.
                        if (finalUpcomingDutyCount == 0) {
                            showDRMAlertMessage("DRM request raised successfully.");
                            // The refetch passes true for isSwipeRefresh, so no progress dialog,
                            // and reuses the last swipe layout.
                            getFutureDuties(true, mSwipeRefreshLayout);
                        }
                    } else {
                        showDRMAlertMessage(acknowledgeMessage.getFailureMessage());
                    }
                } else {
                    Toast.makeText(CorMainActivity.this, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                try {
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(CorMainActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                LanbeBexLogger.getInstance().getLog().info("DRM Response::" + t.getMessage());
            }
        });
    }

    private void showDRMAlertMessage(String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CorMainActivity.this);
            alertDialogBuilder.setTitle("DRM Alert");
            alertDialogBuilder.setMessage(message).setCancelable(true);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // Kept in alertDialog, which the reason picker's OK button also dismisses.
            alertDialog = alertDialogBuilder.create();
            // Showing a dialog on a finishing activity can fail with a window error, so the dialog
            // is skipped then.
            if (!isFinishing())
                alertDialog.show();
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::DRM alert dialog failed::" + e);
        }
    }

    /** Accepts an offered Today / Tomorrow duty for the chauffeur's car after a confirmation. */
    public void acceptDuty(final DutySlipInfo dutySlipInfo) {
        LanbeBexLogger.getInstance().getLog().info("Accepting Duty");
        LanbeBexLogger.getInstance().getLog().info("DutySlipInfo::" + dutySlipInfo);
        answerOfferedDuty(dutySlipInfo, TriggerPoint.ACCEPT);
    }

    /** Declines an offered Today / Tomorrow duty after a confirmation. */
    public void ignoreDuty(final DutySlipInfo dutySlip) {
        LanbeBexLogger.getInstance().getLog().info("Ignoring duty");
        answerOfferedDuty(dutySlip, TriggerPoint.IGNORE);
    }

    /** Asks for a confirmation, then accepts (ACCEPT) or declines (IGNORE) the offered duty on the server. */
    private void answerOfferedDuty(final DutySlipInfo dutySlip, final TriggerPoint answer) {
        // A second action while one is pending, or a null duty, is ignored without any message.
        if (ACCEPT_DUTY_ALREADY_CALLED || dutySlip == null) {
            return;
        }
        // One confirm, request and callback path serves both answers; accept picks the request
        // builder, the endpoint, the messages and the action type.
        final boolean accept = TriggerPoint.ACCEPT.equals(answer);
        final String label = accept ? "Accept" : "Reject";
        final String method = accept ? "AcceptDutySlip" : "RejectDutySlip";
        // Both flags are set before the dialog, so timer refreshes and other actions wait from the
        // moment of asking.
        TRIGGER_FUTURE_DUTY_CALL = false;
        ACCEPT_DUTY_ALREADY_CALLED = true;
        final String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        final String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
        final String dutySlipNumber = dutySlip.getDutySlipNumber();
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(accept ? R.string.accept_duty_confirm : R.string.ignore_duty_confirm).setCancelable(true);
            alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info(label + " Duty Yes confirmation clicked");
                    mLanbeBexFactory.trackEvent("Chauffeur Home Screen", accept ? "Accept Action" : "Ignore Action", "Positive");
                    try {
                        // Both builders get the slip number, car id, car status, 0 and "Upcoming";
                        // the reject builder also gets a null.
                        String jsonRequest = accept
                                ? RequestApiUtility.getJsonRequestForAcceptDutySlip(dutySlipNumber, carId, carStatus, 0, "Upcoming")
                                : RequestApiUtility.getJsonRequestForRejectDutySlip(dutySlipNumber, carId, carStatus, 0, "Upcoming", null);
                        // A request that cannot be built resets both flags, so the screen is not
                        // left blocked.
                        if (jsonRequest == null) {
                            TRIGGER_FUTURE_DUTY_CALL = true;
                            ACCEPT_DUTY_ALREADY_CALLED = false;
                            return;
                        }
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequest);
                        RestApi restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
                        // Retrofit runs the call off the main thread and calls back on it through
                        // the application's main executor, so the callbacks below can touch views.
                        Call<DutySlipActionResponseModel> call = accept ? restApi.acceptDutySlip(body) : restApi.rejectDutySlip(body);
                        LanbeBexLogger.getInstance().getLog().info("Duty Event: " + label);
                        try {
                            mProgressDialog.setMessage(getString(accept ? R.string.accepting_duty : R.string.rejecting_duty));
                            mProgressDialog.show();
                        } catch (Exception e) {
                        }
                        call.enqueue(new Callback<DutySlipActionResponseModel>() {
                            @Override
                            public void onResponse(Call<DutySlipActionResponseModel> call, Response<DutySlipActionResponseModel> response) {
                                // Both flags are reset before the reply is read, so a retry or
                                // another action can start at once.
                                TRIGGER_FUTURE_DUTY_CALL = true;
                                ACCEPT_DUTY_ALREADY_CALLED = false;
                                try {
                                    mProgressDialog.dismiss();
                                } catch (Exception e) {
                                }
                                // A paused screen shows nothing, neither the result nor a retry;
                                // the flags are already reset.
                                if (mEventBus != null && mEventBus.isRegistered(CorMainActivity.this)) {
                                    if (response != null && response.body() != null) {
                                        LanbeBexLogger.getInstance().getLog().info("CorMainActivity::" + method + "::" + String.valueOf(response.body()));
                                        // Tagged 1 for accept and 2 for ignore, so
                                        // onEvent(DutySlipActionResponseModel) can pick the
                                        // fallback toast.
                                        response.body().setDutyActionType(accept ? 1 : 2);
                                        mEventBus.postSticky(response.body());
                                    } else {
                                        int error = accept ? R.string.no_result_from_server : R.string.unable_bid_reject;
                                        Toast.makeText(CorMainActivity.this, error, accept ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
                                        mLanbeBexFactory.trackEvent("API Error", method, getString(error));
                                        // An empty reply offers a retry, which enters acceptDuty
                                        // or ignoreDuty again and asks for confirmation again.
                                        showDialogForRetry(answer, dutySlip);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DutySlipActionResponseModel> call, Throwable t) {
                                TRIGGER_FUTURE_DUTY_CALL = true;
                                ACCEPT_DUTY_ALREADY_CALLED = false;
                                try {
                                    mProgressDialog.dismiss();
                                    mLanbeBexFactory.trackEvent("API Error", method, t.getMessage());
                                } catch (Exception e) {
                                }
                                if (mEventBus != null && mEventBus.isRegistered(CorMainActivity.this)) {
                                    showDialogForRetry(answer, dutySlip);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any exception while building or sending resets the flags and dismisses
                        // the progress dialog.
                        restoreActionFlags();
                    }
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info(label + " Duty No confirmation clicked");
                    mLanbeBexFactory.trackEvent("Chauffeur Home Screen", accept ? "Accept Action" : "Ignore Action", "Negative");
                    // The progress dialog was never shown on this path, so only the two flags are
                    // reset.
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    TRIGGER_FUTURE_DUTY_CALL = true;
                }
            });
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back counts as a cancel; touches outside the dialog do not, as set below.
                    restoreActionFlags();
                }
            });
            AlertDialog confirmDialog = alertDialogBuilder.create();
            confirmDialog.setCanceledOnTouchOutside(false);
            if (!isFinishing())
                confirmDialog.show();
        } catch (Exception e) {
            restoreActionFlags();
        }
    }

    /**
     * Rejects an accepted duty of the chauffeur: after the confirmation it asks the server for the
     * possible reasons and sends a DEALLOC update with the reason picked.
     */
    public void rejectDuty(final AcceptedDuty acceptedDuty) {
        LanbeBexLogger.getInstance().getLog().info("Rejecting duty");
        // Uses the same guard as answerOfferedDuty, through the same flag, so an offered-duty
        // action and a reject cannot overlap.
        if (ACCEPT_DUTY_ALREADY_CALLED || acceptedDuty == null) {
            return;
        }
        TRIGGER_FUTURE_DUTY_CALL = false;
        ACCEPT_DUTY_ALREADY_CALLED = true;
        final String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        final String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
        // The accepted duty's booking id is sent as its duty slip number.
        final String dutySlipNumber = acceptedDuty.getBookingId();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are you sure you want to reject the duty").setCancelable(true);
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LanbeBexLogger.getInstance().getLog().info("Reject Duty Yes confirmation clicked");
                mLanbeBexFactory.trackEvent("Chauffeur Home Screen", "Reject Action", "Positive");
                try {
                    mProgressDialog.setMessage(getString(R.string.rejecting_duty));
                    mProgressDialog.show();
                } catch (Exception e) {
                }
                try {
                    GetDetailsForDutyReallocation getDetailsForDutyReallocation = new GetDetailsForDutyReallocation(
                            mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(),
                            new ResponseListener() {
                                @Override
                                public void onResponseReceived(Object response, String className) {
                                    // The flags reset as soon as the reasons arrive, so the reason
                                    // picker itself is not guarded by them.
                                    TRIGGER_FUTURE_DUTY_CALL = true;
                                    ACCEPT_DUTY_ALREADY_CALLED = false;
                                    try {
                                        mProgressDialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                    if (response != null) {
                                        JSONObject jsonObject = (JSONObject) response;
                                        LanbeBexLogger.getInstance().getLog().info("CorMainActivity:::Reject Duty::Response::" + jsonObject);
                                        try {
                                            // getString gives the text "null" for a JSON null
                                            // FailureMessage, so that text means success. A
                                            // missing key throws JSONException, which is only
                                            // logged, and nothing else is shown.
                                            String message = jsonObject.getString("FailureMessage");
                                            if (message != null && !"null".equals(message)) {
                                                Toast.makeText(CorMainActivity.this, message, Toast.LENGTH_LONG).show();
                                            } else {
                                                JSONArray jsonArrayPossibleReason = jsonObject.getJSONArray("PossibleReasons");
                                                List<String> possibleReasonList = new ArrayList<>();
                                                for (int i = 0; i < jsonArrayPossibleReason.length(); i++) {
                                                    String possibleReason = jsonArrayPossibleReason.getString(i);
                                                    if (possibleReason != null) {
                                                        possibleReasonList.add(possibleReason);
                                                    }
                                                }
                                                LanbeBexLogger.getInstance().getLog().info("PossibleReasons::" + possibleReasonList);
                                                // With no reasons nothing is shown, and the duty
                                                // stays accepted.
                                                if (possibleReasonList.size() > 0) {
                                                    showRejectReasons(possibleReasonList, dutySlipNumber, carId, carStatus);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Reject Duty::JSONException::" + e);
                                        }
                                    } else {
                                        Toast.makeText(CorMainActivity.this, R.string.unable_bid_reject, Toast.LENGTH_LONG).show();
                                        // Retry calls rejectDuty again, which starts from its
                                        // confirmation.
                                        showDialogForRetry(TriggerPoint.REJECT, acceptedDuty);
                                    }
                                }
                            });
                    // "0" and the slip number are the task's two parameters.
                    getDetailsForDutyReallocation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", dutySlipNumber);
                } catch (Exception e) {
                    restoreActionFlags();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LanbeBexLogger.getInstance().getLog().info("Reject Duty No confirmation clicked");
                mLanbeBexFactory.trackEvent("Chauffeur Home Screen", "Reject Action", "Negative");
                ACCEPT_DUTY_ALREADY_CALLED = false;
                TRIGGER_FUTURE_DUTY_CALL = true;
            }
        });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                restoreActionFlags();
            }
        });
        AlertDialog confirmDialog = alertDialogBuilder.create();
        confirmDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing())
            confirmDialog.show();
    }

    /** The reason picker of rejectDuty; OK sends the DEALLOC update and refetches on success. */
    private void showRejectReasons(List<String> possibleReasonList, final String dutySlipNumber, final String carId, final String carStatus) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CorMainActivity.this);
        alertDialogBuilder.setCancelable(true);
        View view = getLayoutInflater().inflate(R.layout.possible_reason, null);
        alertDialogBuilder.setView(view);
        final Spinner reasonForUpdate = (Spinner) view.findViewById(R.id.spinnerReasonForUpdate);
        reasonForUpdate.setAdapter(new SpinnerAdapter(CorMainActivity.this, possibleReasonList));
        View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog holds this picker, assigned below, so OK closes it before the
                // request goes out.
                if (alertDialog != null) alertDialog.dismiss();
                // A spinner with items starts on the first one, so the first reason is sent if the
                // chauffeur picks no other.
                String reason = (String) reasonForUpdate.getSelectedItem();
                try {
                    if (mProgressDialog == null)
                        initializeProgressDialog();
                    try {
                        mProgressDialog.setMessage(getString(R.string.rejecting_duty));
                        mProgressDialog.show();
                    } catch (Exception e) {
                    }
                    UpdateLanbeBexDutyAllocation updateLanbeBexDutyAllocation = new UpdateLanbeBexDutyAllocation(
                            mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
                        @Override
                        public void onResponseReceived(Object response, String className) {
                            try {
                                if (mProgressDialog != null) mProgressDialog.dismiss();
                            } catch (Exception e) {
                            }
                            LanbeBexLogger.getInstance().getLog().info("UpdateLanbeBexDutyAllocation:::Raw Response::" + response);
                            if (response != null) {
                                JSONObject jsonObject = (JSONObject) response;
                                try {
                                    String message = jsonObject.getString("FailureMessage");
                                    if (message != null && !"null".equals(message)) {
                                        Toast.makeText(CorMainActivity.this, message, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(CorMainActivity.this, "Successful duty rejection.", Toast.LENGTH_SHORT).show();
                                        // A successful rejection refreshes the lists without a
                                        // progress dialog.
                                        getFutureDuties(true, null);
                                    }
                                } catch (JSONException e) {
                                    LanbeBexLogger.getInstance().getLog().info("UpdateLanbeBexDutyAllocation::JSONException::" + e);
                                }
                            } else {
                                Toast.makeText(CorMainActivity.this, "Please check internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Sends the DEALLOC update with the chosen reason. The slip, car id and car
                    // status come first, and the remaining arguments are fixed values.
                    updateLanbeBexDutyAllocation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            dutySlipNumber, carId, carStatus, "DEALLOC", reason, null, "0", null, null, null);
                } catch (Exception e) {
                    try {
                        if (mProgressDialog != null) mProgressDialog.dismiss();
                    } catch (Exception e1) {
                    }
                    LanbeBexLogger.getInstance().getLog().info("UpdateLanbeBexDutyAllocation::Error" + e);
                }
            }
        });
        if (!isFinishing()) {
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Resumes a paused duty: the server is told through ResumeRide, and on success the duty goes
     * back to the pick-up screen (state PASSENGER_PICKUP), where the chauffeur enters the odometer
     * reading and the ride PIN again.
     */
    public void resumeDuty(final AcceptedDuty duty) {
        LanbeBexLogger.getInstance().getLog().info("CorMainActivity::resumeDuty::" + (duty == null ? null : duty.getBookingId()));
        // A null duty, a cleared factory or a pending action ends here, before any flag is set.
        if (duty == null || mLanbeBexFactory == null || ACCEPT_DUTY_ALREADY_CALLED) {
            return;
        }
        final SharedPreferences preferences = mLanbeBexFactory.getPreferences();
        final String deviceId = preferences.getString("device_id", "");
        // A fix from LanbeBexUtility comes first; failing that, the newest last-known fix of any
        // enabled provider. Without either, the resume is refused with a toast.
        Location location = LanbeBexUtility.getLocation(mLanbeBexFactory, "CorMainActivity");
        if (location == null) {
            location = mLanbeBexFactory.GetLastKnownLocation();
        }
        if (location == null) {
            LanbeBexLogger.getInstance().getLog().info("Resume::location is null");
            Toast.makeText(this, R.string.location_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // The version name, or "0" when it cannot be read or is null.
        String version = "0";
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (versionName != null) version = versionName;
        } catch (Exception e) {
        }
        // The time goes in whole seconds: 1,234,567 ms gives "1234".
        String resumeRequest = RequestApiUtility.getJsonRequestForResumeRide(deviceId, duty.getBookingId(),
                String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                String.valueOf(System.currentTimeMillis() / 1000), version);
        if (resumeRequest == null) {
            return;
        }
        // The flags are set only now, after every early return, so those returns need no reset.
        TRIGGER_FUTURE_DUTY_CALL = false;
        ACCEPT_DUTY_ALREADY_CALLED = true;
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), resumeRequest);
        Call<PauseResumeDutyResponse> call = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).resumeRide(body);
        LanbeBexLogger.getInstance().getLog().info("Duty Event: Resume");
        try {
            if (mProgressDialog == null) initializeProgressDialog();
            mProgressDialog.setMessage("Resuming duty...");
            mProgressDialog.show();
        } catch (Exception e) {
        }
        call.enqueue(new Callback<PauseResumeDutyResponse>() {
            @Override
            public void onResponse(Call<PauseResumeDutyResponse> call, Response<PauseResumeDutyResponse> response) {
                // Flags and dialog reset before the reply is read, whatever it holds.
                restoreActionFlags();
                if (response != null && response.body() != null) {
                    PauseResumeDutyResponse resumeResponse = response.body();
                    LanbeBexLogger.getInstance().getLog().info("CorMainActivity::resumeRide::" + String.valueOf(resumeResponse));
                    if (resumeResponse.isSuccess()) {
                        Toast.makeText(CorMainActivity.this, resumeResponse.getSuccessMessage() != null
                                ? resumeResponse.getSuccessMessage() : "Duty resumed", Toast.LENGTH_LONG).show();
                        // running_duty and cor_duty_slip are written before the action runs, so
                        // the pick-up screen and a later restoreRunningDuty find this duty.
                        preferences.edit().putString("cor_duty_slip", duty.getBookingId())
                                .putString("running_duty", new Gson().toJson(duty)).apply();
                        // The action's calls run in this order: app status, preferences, bus,
                        // screen; updateScreen comes last, after the bus is set.
                        UserAction userAction = new DriverStartAction(CorMainActivity.this, duty, deviceId);
                        userAction.updateAppStatus();
                        userAction.updateSharedPreferences();
                        userAction.setEventBus(EventBus.getDefault());
                        userAction.updateScreen();
                    } else {
                        Toast.makeText(CorMainActivity.this, resumeResponse.getFailureMessage() != null
                                ? resumeResponse.getFailureMessage() : getString(R.string.server_unreachable), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(CorMainActivity.this, R.string.no_result_from_server, Toast.LENGTH_SHORT).show();
                    // mLanbeBexFactory is null if the screen was destroyed while the call ran, so
                    // the event is tracked only when it is still set.
                    if (mLanbeBexFactory != null)
                        mLanbeBexFactory.trackEvent("API Error", "ResumeRide", getString(R.string.no_result_from_server));
                }
            }

            @Override
            public void onFailure(Call<PauseResumeDutyResponse> call, Throwable t) {
                restoreActionFlags();
                Toast.makeText(CorMainActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                if (mLanbeBexFactory != null)
                    mLanbeBexFactory.trackEvent("API Error", "ResumeRide", t.getMessage());
            }
        });
    }

    /**
     * Called by the final bill screen once the duty is closed: forgets the running duty and its
     * pause, clears the trip screens and shows the home with fresh duty lists.
     */
    public void resetAppAfterDutyCompletion(AcceptedDuty acceptedDuty) {
        LanbeBexLogger.getInstance().getLog().info("CorMainActivity::resetAppAfterDutyCompletion::"
                + (acceptedDuty == null ? null : acceptedDuty.getBookingId()));
        LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplication();
        // putString with a null value removes the key, so a later restoreRunningDuty finds no
        // running duty.
        lanbeBexFactory.getPreferences().edit()
                .putString("running_duty", null)
                .putString("cor_duty_slip", null)
                .apply();
        SessionManager sessionManager = SessionManager.getInstance(this);
        // The session's booking is reset only when it is the completed duty's; a null duty or
        // another booking leaves it as it is.
        if (acceptedDuty != null && acceptedDuty.getBookingId() != null
                && acceptedDuty.getBookingId().equals(sessionManager.getBookingId())) {
            sessionManager.setBookingStatus(false);
            sessionManager.setBookingId("");
            sessionManager.setOdometer("");
        }
        lanbeBexFactory.trackEvent("Chauffeur Home Screen", "Duty", "Completed");
        // The final bill screen is still running its event handler; the screens are cleared after.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The posted task may run after the screen is gone; then it does nothing.
                if (isDestroyed()) {
                    return;
                }
                clearTripScreens();
                showHomeViews();
                // A full refresh with the progress dialog, since the duty's state has changed.
                getFutureDuties(false, null);
            }
        });
    }

    /** Drops the trip screens kept on the back stack, so back does not bring a closed duty back. */
    private void clearTripScreens() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // popBackStack after the state is saved throws IllegalStateException, so it is skipped
            // then. A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
            if (!fragmentManager.isStateSaved() && fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::clearTripScreens::" + e);
        }
    }

    /**
     * Shows the trip screen a duty action posted. The screen on display usually performs the
     * change itself; this handler runs after it (and on resume for an event posted while paused)
     * and only acts on what is still undone, checked against the application state.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FragmentTransactionModel fragmentTransactionModel) {
        if (fragmentTransactionModel == null) {
            return;
        }
        // Not the chauffeur home, or closing: the event is consumed and dropped, so it does not
        // come back.
        if (!isChauffeurHome || isFinishing() || mLanbeBexFactory == null) {
            EventBus.getDefault().removeStickyEvent(fragmentTransactionModel);
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.isStateSaved()) {
            // Kept as the sticky event; it comes again when this screen resumes.
            return;
        }
        // Removed before anything is done, so the event is not delivered again on the next
        // register.
        EventBus.getDefault().removeStickyEvent(fragmentTransactionModel);
        try {
            // Runs transactions the posting screen has queued, so findFragmentById below sees its
            // change.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::onEvent::pending transactions::" + e);
        }
        Fragment current = fragmentManager.findFragmentById(R.id.frame_container);
        if (fragmentTransactionModel.isAddRemove()) {
            // Pause or no-show: the trip screen goes and the duty lists come back.
            Fragment removal = fragmentTransactionModel.getRemovalFragment();
            // Only a removal fragment that is still attached is removed; clearTripScreens then
            // drops the rest.
            if (removal != null && removal.isAdded()) {
                fragmentManager.beginTransaction().remove(removal).commit();
            }
            // The back stack is cleared first, then the home views return and a fetch runs without
            // a progress dialog.
            clearTripScreens();
            showHomeViews();
            getFutureDuties(true, null);
        } else if (fragmentTransactionModel.getFragment() != null && fragmentTransactionModel.getFragmentName() != null) {
            Fragment fragment = fragmentTransactionModel.getFragment();
            // Already shown, or already the current screen: the posting screen has made the change
            // itself.
            if (fragment.isAdded() || fragment == current) {
                return;
            }
            // A screen whose state has moved on is not shown; the event is still consumed.
            if (!isStateOf(fragment)) {
                LanbeBexLogger.getInstance().getLog().info("CorMainActivity::onEvent::stale screen "
                        + fragmentTransactionModel.getFragmentName());
                return;
            }
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::onEvent::showing " + fragmentTransactionModel.getFragmentName());
            // Added to the back stack like a restored screen, so back removes it and the back
            // stack listener shows the home views.
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment, fragmentTransactionModel.getFragmentName())
                    .addToBackStack(null)
                    .commit();
        } else if (current instanceof FinalBillFragment
                && RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED.equals(mLanbeBexFactory.getOfflineDBHandler().getApplicationState())) {
            // The closed duty's bill is still shown (its screen missed the event): close it here.
            fragmentManager.beginTransaction().remove(current).commit();
            // The running duty is read before the reset clears it. A missing or unreadable value
            // passes null, which skips the session reset.
            AcceptedDuty runningDuty = null;
            try {
                runningDuty = new Gson().fromJson(mLanbeBexFactory.getPreferences().getString("running_duty", null), AcceptedDuty.class);
            } catch (Exception e) {
            }
            resetAppAfterDutyCompletion(runningDuty);
        }
    }

    /** Whether a trip screen matches the current application state. */
    private boolean isStateOf(Fragment fragment) {
        // Fragments other than the four trip screens always match.
        RentMeterEnums.ApplicationStates state = mLanbeBexFactory.getOfflineDBHandler().getApplicationState();
        if (fragment instanceof PassengerPickUpFragment) {
            return RentMeterEnums.ApplicationStates.PASSENGER_PICKUP.equals(state);
        }
        if (fragment instanceof PassengerDropFragment) {
            return RentMeterEnums.ApplicationStates.PASSENGER_STARTED.equals(state);
        }
        if (fragment instanceof ExtrasFragment) {
            return RentMeterEnums.ApplicationStates.BILLING_CALCULATING.equals(state);
        }
        if (fragment instanceof FinalBillFragment) {
            return RentMeterEnums.ApplicationStates.BILLING_CALCULATED.equals(state);
        }
        return true;
    }

    /**
     * Handles accept (type 1) and ignore (type 2) replies: a success refetches the duties and shows
     * the server's text, a failure shows the server's message.
     */
    @Subscribe
    public void onEvent(DutySlipActionResponseModel dutyResponse) {
        if (dutyResponse == null) {
            return;
        }
        // A success refetches with the progress dialog. The server's text wins over the built-in
        // messages, and type 1 picks the accept message.
        if (dutyResponse.isSuccess()) {
            getFutureDuties(false, null);
            if (dutyResponse.getSuccessMessage() != null) {
                Toast.makeText(getApplicationContext(), dutyResponse.getSuccessMessage(), Toast.LENGTH_LONG).show();
            } else if (dutyResponse.getDutyActionType() == 1) {
                Toast.makeText(getApplicationContext(), R.string.accept_duty_ack_fine, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.reject_duty_confirm, Toast.LENGTH_LONG).show();
            }
        } else if (dutyResponse.getFailureMessage() != null) {
            // A failure without a message shows nothing, and the lists are not refetched.
            showDialogErrorMessageFromServer(dutyResponse.getFailureMessage());
        }
    }

    /**
     * The common reset when an action ends: refreshes allowed, actions unblocked, dialog
     * dismissed.
     */
    private void restoreActionFlags() {
        TRIGGER_FUTURE_DUTY_CALL = true;
        ACCEPT_DUTY_ALREADY_CALLED = false;
        try {
            if (mProgressDialog != null) mProgressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    private void showDialogErrorMessageFromServer(final String message) {
        try {
            // Refreshes pause while the message shows; OK refetches with the dialog, while cancel
            // only re-enables them.
            TRIGGER_FUTURE_DUTY_CALL = false;
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity showDialogErrorMessageFromServer::Message::" + message);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(message).setCancelable(true);
            alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getFutureDuties(false, null);
                    TRIGGER_FUTURE_DUTY_CALL = true;
                }
            });
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    TRIGGER_FUTURE_DUTY_CALL = true;
                }
            });
            AlertDialog messageDialog = alertDialogBuilder.create();
            if (!isFinishing())
                messageDialog.show();
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::message dialog failed::" + e);
        }
    }

    /**
     * Retry enters acceptDuty or ignoreDuty again, which asks for confirmation again; every point
     * other than ACCEPT calls ignoreDuty.
     */
    private void showDialogForRetry(final TriggerPoint triggerPoint, final DutySlipInfo dutySlipInfo) {
        showRetryDialog(new Runnable() {
            @Override
            public void run() {
                if (TriggerPoint.ACCEPT.equals(triggerPoint)) {
                    acceptDuty(dutySlipInfo);
                } else {
                    ignoreDuty(dutySlipInfo);
                }
            }
        });
    }

    /**
     * Only REJECT leads anywhere; any other trigger point makes the retry do nothing.
     */
    private void showDialogForRetry(final TriggerPoint triggerPoint, final AcceptedDuty acceptedDuty) {
        showRetryDialog(new Runnable() {
            @Override
            public void run() {
                if (TriggerPoint.REJECT.equals(triggerPoint)) {
                    rejectDuty(acceptedDuty);
                }
            }
        });
    }

    private void showRetryDialog(final Runnable retry) {
        try {
            // Refreshes pause while the question shows. Cancel re-enables them, while retry leaves
            // that to the repeated action.
            TRIGGER_FUTURE_DUTY_CALL = false;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.server_unreachable)).setCancelable(true);
            alertDialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info("Retry clicked");
                    retry.run();
                }
            });
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    TRIGGER_FUTURE_DUTY_CALL = true;
                }
            });
            AlertDialog retryDialog = alertDialogBuilder.create();
            if (!isFinishing())
                retryDialog.show();
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::retry dialog failed::" + e);
        }
    }

    /**
     * The actions a retry can repeat: ACCEPT and IGNORE go with offered slips, REJECT with
     * accepted duties.
     */
    private enum TriggerPoint {ACCEPT, IGNORE, REJECT}
}
