/*
 * Shows a driver's or vendor's upcoming duties in three tabs and lets the user accept, ignore,
 * reject or re-allocate them through confirmation dialogs and server calls. A duty fetch runs on a
 * background task, and its result is posted on EventBus. onEvent(JSONObject) parses it, filters
 * accepted duties against local offline and finished records, and rebuilds the tab pager. Accept
 * and ignore replies come back the same way as DutySlipActionResponseModel events, and a success
 * starts a new fetch. Two flags coordinate the flow: one blocks overlapping duty actions, and the
 * other gates the one-minute auto refresh while dialogs or requests are pending.
 */
package com.lanbebex.carzonrent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.adapter.SpinnerAdapter;
import com.lanbebex.carzonrent.adapter.TabPagerAdapter;
import com.lanbebex.carzonrent.aynctask.GetDetailsForDutyReallocation;
import com.lanbebex.carzonrent.aynctask.GetFutureDutyAsyncTask;
import com.lanbebex.carzonrent.aynctask.UpdateLanbeBexDutyAllocation;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.CarDataSpinner;
import com.lanbebex.carzonrent.model.ChauffeurModel;
import com.lanbebex.carzonrent.model.DutySlipActionResponseModel;
import com.lanbebex.carzonrent.model.DutySlipInfo;
import com.lanbebex.carzonrent.model.OfflineDuty;
import com.lanbebex.carzonrent.model.VendorCar;
import com.lanbebex.carzonrent.session.SessionManager;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RequestApiUtility;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Works in two modes, chosen by whether the launching intent carries vendor_car_list. With a list,
 * the user must pick a car in mCarSpinner before any fetch or action, and spinner position p maps
 * to carList entry p-1 because position 0 is always a header row. Without a list, the car ID and
 * status come from the car_id and car_status preferences.
 */
public class FutureDutyActivity extends AppCompatActivity {

    private Spinner mCarSpinner;
    private ProgressDialog mProgressDialog;
    private EventBus mEventBus;
    private TabPagerAdapter mTabPagerAdapter;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * The order fixes the pager indices: 0 is Accepted, 1 is Today and 2 is Tomorrow.
     * setCurrentItem(1) for the default tab and the day mapping in the DRM alert branch of
     * onEvent(JSONObject) both rely on this order.
     */
    private static final CharSequence tabTitles[] = {"Accepted", "Today", "Tomorrow"};
    /**
     * Holds the parsed message of the latest duty result. It is only written in
     * onEvent(JSONObject).
     */
    private JSONObject resultJson;
    /**
     * Guards the four duty actions. Each action sets it to true when it starts and returns at once
     * while it is already true. It goes back to false when the user taps No, when any server reply
     * or failure arrives, or when an exception is caught. A tap on another duty while a
     * confirmation or request is open is therefore ignored.
     */
    private boolean ACCEPT_DUTY_ALREADY_CALLED = false;
    /** Backing out of a confirmation with the back key restores both flags, as its No button does. */
    private final DialogInterface.OnCancelListener restoreFlagsOnCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ACCEPT_DUTY_ALREADY_CALLED = false;
            TRIGGER_FUTURE_DUTY_CALL = true;
        }
    };
    /**
     * Runs for 60 seconds and ticks every 30 seconds; the ticks only log. onFinish starts a fetch
     * when the refresh flag allows it and then restarts the same timer. While the activity is
     * between onResume and onPause, this gives roughly one background refresh per minute.
     */
    private CountDownTimer mRefreshTimer = new CountDownTimer(60000L, 30000L) {
        @Override
        public void onTick(long l) {
            LanbeBexLogger.getInstance().getLog().info("mRefreshTimer tick");
        }

        @Override
        public void onFinish() {
            // Passes true for isSwipeRefresh so the periodic fetch shows no blocking progress
            // dialog. The null layout means there is no swipe spinner to stop.
            if (TRIGGER_FUTURE_DUTY_CALL)
                getFutureDuties(true, null);
            // Restarting from onFinish makes the timer loop indefinitely. Only the cancel calls in
            // onPause and onDestroy end the loop.
            mRefreshTimer.start();
        }
    };
    /**
     * Holds the most recently created allocation form, reason form or DRM result dialog, so their
     * own buttons and the later server reply can dismiss them. The yes/no confirmations and
     * message dialogs use locals of the same name and never touch this field.
     */
    private AlertDialog alertDialog;
    /**
     * True by default. setCurrentPage clears it, and the next duty result then sends a DRM alert
     * request for the chosen day instead of jumping to the Today tab. Every path through
     * onEvent(JSONObject) sets it back to true, so one setCurrentPage call arms exactly one DRM
     * request.
     */
    private boolean mMakeAPICall = true;
    /**
     * Read once from the vendor_login preference. When true, the language change in onCreate is
     * skipped and the info menu is inflated.
     */
    private boolean isVendorUser;
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * The swipe layout passed by the last fetch that started, stopped in onEvent(JSONObject) when
     * the result arrives. Timer and button fetches pass null; the setRefreshing call is wrapped in
     * a catch for that case.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Kept as fields so the error paths in onEvent(JSONObject) can reuse the last known values
     * when they build an empty pager.
     */
    private boolean isTodayEnabled;
    private boolean isTomorrowEnabled;

    /**
     * Static, so the value is shared by every instance of this activity. False blocks the timer
     * refresh and true allows it. It is set to false while an action, message dialog or fetch is
     * pending, and back to true when that finishes or is cancelled.
     */
    private static boolean TRIGGER_FUTURE_DUTY_CALL = false;
    /**
     * Null means driver mode. In vendor mode it starts as the intent's list and is replaced by the
     * server list once refreshList succeeds.
     */
    private List<VendorCar> carList;
    /**
     * Records whether the pending fetch was a swipe or timer refresh. When true,
     * onEvent(JSONObject) skips dismissing the progress dialog, because none was shown for that
     * fetch.
     */
    private boolean isSwiped;
    private PopupWindow popupWindow;

    /**
     * Car ID last resolved from the spinner by a fetch or an action; it is passed to the pager
     * bundle as carID. It is only assigned in vendor-mode branches, so in driver mode the pager
     * receives null.
     */
    private String carID_New=null;

    /**
     * Session holder for the car ID, the today and tomorrow enable flags, and the availability
     * value read when raising DRM alerts.
     */
    private SessionManager mSessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object supplies the preferences, web service URL, Retrofit clients,
        // offline database and event tracking used throughout this screen.
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        isVendorUser = mLanbeBexFactory.getPreferences().getBoolean("vendor_login",false);
        // The language change runs before setContentView, so it happens before the layout is
        // inflated.
        if (!isVendorUser) {
            LanbeBexUtility.changeLanguage(mLanbeBexFactory, mLanbeBexFactory.getPreferences().getString("language", null));
        }
        setContentView(R.layout.activity_future_duty);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        mSessionManager = SessionManager.getInstance(this);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mTabLayout = (TabLayout) findViewById(R.id.tool_bar);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mCarSpinner = (Spinner)findViewById(R.id.carSelector);

        // Whether this extra is present decides the mode for the rest of the screen's life.
        // Nothing else assigns carList except refreshList.
        carList = getIntent().getParcelableArrayListExtra("vendor_car_list");
        if(carList != null) {
            findViewById(R.id.vendorCarSelectionLayout).setVisibility(View.VISIBLE);
            // Runs before initializeProgressDialog below; refreshList creates the dialog itself
            // when it is still null.
            refreshList();
            Button searchRides = (Button) findViewById(R.id.searchRides);
            searchRides.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 is the header row, so no fetch starts until a real car is chosen.
                    if (mCarSpinner.getSelectedItemPosition() > 0) {
                        // Clears the refresh flag first so the timer cannot start a second fetch
                        // while this one is set up.
                        TRIGGER_FUTURE_DUTY_CALL = false;
                        // Both day flags in the session are switched on before every search.
                        mSessionManager.setEnableDisable(true);
                        mSessionManager.setTomorrowEnableDisable(true);
                        Log.d("KKKKKKKKKK", "onBindViewHolder: calling "+carID_New);
                        // A non-swipe fetch, so the progress dialog is shown until the result is
                        // parsed.
                        getFutureDuties(false, null);
                    }
                }
            });
        }else {
            findViewById(R.id.vendorCarSelectionLayout).setVisibility(View.GONE);
        }
        // Seeds the session car ID from the car_id preference. In vendor mode, CarSpinnerAdapter
        // later overwrites it whenever the selected car row is drawn.
        String carID = mLanbeBexFactory.getPreferences().getString("car_id", "");
        Log.d("HGHGHGHGHG", "onCreate: "+carID);
        mSessionManager.setCarID(carID);
        // Enables the auto refresh. The timer itself only starts in onResume.
        TRIGGER_FUTURE_DUTY_CALL = true;
        initializeProgressDialog();
    }




    /**
     * Creates the shared progress dialog once and makes it non-cancellable. Later callers change
     * only its message, so every request reuses the same instance.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(FutureDutyActivity.this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Re-allocates an accepted duty in three steps. First a yes/no confirmation, then a request
     * for the candidate cars, chauffeurs and reasons, then a form whose submit sends a REALLOC
     * update. A successful update closes the form and refetches duties. A null details reply
     * offers a retry that calls this method again through TriggerPoint.ALLOCATE.
     */
    public void allocateDuty(final AcceptedDuty acceptedDuty) {
        LanbeBexLogger.getInstance().getLog().info("Allocating duty");
        if (!ACCEPT_DUTY_ALREADY_CALLED) {
            // Both flags are set before any dialog opens. The No button, the reply handler and the
            // catch below set them back.
            TRIGGER_FUTURE_DUTY_CALL = false;
            ACCEPT_DUTY_ALREADY_CALLED = true;
            String carId = "", carStatus = "";
            String vendorValue = null;
            final String vendorId;
            final String carIdNew;
            // In vendor mode the car comes from the spinner, and vendorValue is read from the
            // car_id preference. In driver mode vendorValue stays null, which later sends "0" as
            // the vendor argument.
            if (carList != null) {
                // With only the header selected, the no-car message dialog is shown and nothing is
                // sent.
                if (mCarSpinner.getSelectedItemPosition() <= 0) {
                    showDialogErrorMessageFromServer(getString(R.string.no_car_selected_choose_other));
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    return;
                }
                // Finds the first car whose device ID equals, ignoring case, that of the entry at
                // spinner position minus one. For example, spinner position 3 compares against
                // carList.get(2).
                for (VendorCar vendorCar : carList) {
                    if (vendorCar.getDeviceId()
                            .equalsIgnoreCase(carList.get(mCarSpinner.getSelectedItemPosition() - 1).getDeviceId())) {
                        carId = vendorCar.getCarId();
                        carID_New = vendorCar.getCarId();
                        carStatus = String.valueOf(vendorCar.getCarStatus());
                        vendorValue = mLanbeBexFactory.getPreferences().getString("car_id", null);
                        break;
                    }
                }
                vendorId = vendorValue;
                carIdNew = carId;
            } else {
                carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
                vendorId = vendorValue;
                carIdNew = carId;
            }
            // Copied into finals because the anonymous listeners below may only capture
            // effectively final values.
            final String finalCarStatus = carStatus;
            final String dutySlipNumber = acceptedDuty.getBookingId();
            // One-element arrays let the submit listener store the chosen car, chauffeur ID and
            // phone. The captured references stay final while their contents change.
            final String[] newChaufferName = {null};
            final String[] newChauffeurPhone = {null};
            final String[] newCar = {null};
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Are you sure you want to re-allocate this duty").setCancelable(true);
            alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info("Allocating Duty Yes confirmation clicked");
                    // Records the confirmation choice for analytics under the Upcoming Duty
                    // category.
                    mLanbeBexFactory.trackEvent("Upcoming Duty", "Allocate Action", "Positive");
                    try {
                        // A failure to show the progress dialog is swallowed so the request still
                        // goes out.
                        mProgressDialog.setMessage("Fetching data...");
                        mProgressDialog.show();
                    } catch (Exception e) {
                    }
                    try {
                        // Requests the reallocation details in the background. The reply arrives
                        // in onResponseReceived with a JSONObject or null.
                        GetDetailsForDutyReallocation getDetailsForDutyReallocation = new GetDetailsForDutyReallocation(
                                mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(),
                                new ResponseListener() {
                                    @Override
                                    public void onResponseReceived(Object response, String className) {
                                        // The flags are reset as soon as any reply arrives, before
                                        // parsing, so later actions and refreshes proceed even if
                                        // parsing fails.
                                        TRIGGER_FUTURE_DUTY_CALL = true;
                                        ACCEPT_DUTY_ALREADY_CALLED = false;
                                        try {
                                            mProgressDialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                        if (response != null) {
                                            JSONObject jsonObject = (JSONObject) response;
                                            LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity:::Reject Duty::Response::" + jsonObject);
                                            try {
                                                // org.json returns the text "null" for a JSON null,
                                                // so both that and a literal "null" count as no
                                                // failure. Any other value is shown in a toast and
                                                // no form appears. A missing key throws and is
                                                // caught below.
                                                String message = jsonObject.getString("FailureMessage");
                                                if (message != null && !"null".equals(message)) {
                                                    Toast.makeText(FutureDutyActivity.this, message, Toast.LENGTH_LONG).show();
                                                } else {
                                                    // All three arrays must be present. If one is
                                                    // missing, a JSONException skips the form and is
                                                    // only printed.
                                                    JSONArray jsonArrayCarList = jsonObject.getJSONArray("Cars");
                                                    JSONArray jsonArrayChauffeurList = jsonObject.getJSONArray("Chauffeurs");
                                                    JSONArray jsonArrayPossibleReason = jsonObject.getJSONArray("PossibleReasons");
                                                    Gson gson = new Gson();
                                                    findViewById(R.id.tool_bar).setVisibility(View.VISIBLE);
                                                    // These local lists shadow the carList field. The
                                                    // form indexes into them, not into the vendor car
                                                    // list.
                                                    final List<VendorCar> carList = new ArrayList<>();
                                                    final List<ChauffeurModel> chauffeurList = new ArrayList<>();
                                                    final List<String> possibleReasonList = new ArrayList<>();
                                                    VendorCar car = null;
                                                    ChauffeurModel chauffeurModel = null;
                                                    // Each element is converted separately with Gson,
                                                    // and null results are skipped, so list indices
                                                    // match spinner positions minus one.
                                                    for (int i = 0; i < jsonArrayCarList.length(); i++) {
                                                        car = gson.fromJson(String.valueOf(jsonArrayCarList.getJSONObject(i)), VendorCar.class);
                                                        if (car != null) {
                                                            carList.add(car);
                                                        }
                                                    }
                                                    LanbeBexLogger.getInstance().getLog().info("CarList::" + carList);
                                                    for (int i = 0; i < jsonArrayChauffeurList.length(); i++) {
                                                        chauffeurModel = gson.fromJson(String.valueOf(jsonArrayChauffeurList.getJSONObject(i)), ChauffeurModel.class);
                                                        if (chauffeurModel != null) {
                                                            chauffeurList.add(chauffeurModel);
                                                        }
                                                    }
                                                    LanbeBexLogger.getInstance().getLog().info("ChauffeurList::" + chauffeurList);
                                                    for (int i = 0; i < jsonArrayPossibleReason.length(); i++) {
                                                        String possibleReason = jsonArrayPossibleReason.getString(i);
                                                        if (possibleReason != null) {
                                                            String possibleReasonNew = possibleReason;
                                                            possibleReasonList.add(possibleReasonNew);
                                                        }
                                                    }
                                                    // The form only appears when the server sends at
                                                    // least one reason. With an empty list, only the log
                                                    // line below runs.
                                                    if (possibleReasonList.size() > 0) {
                                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FutureDutyActivity.this);
                                                        alertDialogBuilder.setCancelable(true);
                                                        LayoutInflater layoutInflater = (LayoutInflater) FutureDutyActivity.this
                                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                        if (layoutInflater != null) {
                                                            // The allocate_duty layout supplies the car spinner,
                                                            // chauffeur spinner, editable phone field and reason
                                                            // spinner.
                                                            View view = layoutInflater.inflate(R.layout.allocate_duty, null);
                                                            alertDialogBuilder.setView(view);
                                                            final Spinner carModel = (Spinner) view.findViewById(R.id.inputCarModel);
                                                            final Spinner chauffeurName = (Spinner) view.findViewById(R.id.inputChauffeurName);
                                                            final EditText chauffeurPhoneNo = (EditText) view.findViewById(R.id.inputChauffeurMobile);
                                                            final Spinner reasonForUpdate = (Spinner) view.findViewById(R.id.spinnerReasonForUpdate);
                                                            //****Possible Reason*****
                                                            reasonForUpdate.setAdapter(new SpinnerAdapter(FutureDutyActivity.this
                                                                    , possibleReasonList));

                                                            //**Car Details**
                                                            for (VendorCar vendorCar : carList) {
                                                                if (vendorCar.isAlreadyAllocated())
                                                                    carModel.setSelection(carList.indexOf(vendorCar) + 1);
                                                            }
                                                            ArrayList<String> spinnerCarModelValues = new ArrayList<>();

                                                            // The "Select car" header occupies position 0, so
                                                            // car index i appears at position i+1. For example,
                                                            // the third car, index 2, is at position 3.
                                                            spinnerCarModelValues.add("Select car");
                                                            for (VendorCar vendarCar : carList) {
                                                                spinnerCarModelValues.add(vendarCar.getDeviceId());
                                                            }
                                                            carModel.setAdapter(new SpinnerAdapter(FutureDutyActivity.this
                                                                    , spinnerCarModelValues));
                                                            // Pre-selects the car already allocated to this
                                                            // duty. If several are flagged, the last one in the
                                                            // list wins.
                                                            for (VendorCar vendarCar1 : carList) {
                                                                if (vendarCar1.isAlreadyAllocated())
                                                                    carModel.setSelection(carList.indexOf(vendarCar1) + 1);
                                                            }
                                                            // Spinner Drop down elements
                                                            ArrayList<String> spinnerValues = new ArrayList<>();
                                                            // Chauffeur rows read "name (Phone: number)" and use
                                                            // the same header offset as the car spinner.
                                                            spinnerValues.add("Select chauffeur");
                                                            for (ChauffeurModel chauffeurModel1 : chauffeurList) {
                                                                spinnerValues.add(chauffeurModel1.getFirstName() + " (Phone: " + chauffeurModel1.getPhone() + ")");
                                                            }
                                                            //****Chauffeur Details*********
                                                            chauffeurName.setAdapter(new SpinnerAdapter(FutureDutyActivity.this
                                                                    , spinnerValues));
                                                            // Pre-selects the chauffeur already allocated and
                                                            // fills the phone field with that chauffeur's
                                                            // number.
                                                            for (ChauffeurModel chauffeurModel1 : chauffeurList) {
                                                                if (chauffeurModel1.isAlreadyAllocated()) {
                                                                    chauffeurName.setSelection(chauffeurList.indexOf(chauffeurModel1) + 1);
                                                                    chauffeurPhoneNo.setText(chauffeurModel1.getPhone());
                                                                }
                                                            }
                                                            // Refills the phone field on every selection. The
                                                            // header position shows the first chauffeur's phone,
                                                            // and an empty chauffeur list leaves the field
                                                            // untouched. The user can still edit the number
                                                            // afterwards.
                                                            chauffeurName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                @Override
                                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                                    if (chauffeurList.size() > 0) {
                                                                        if (position > 0) {
                                                                            ChauffeurModel chauffeurModel = chauffeurList.get(position - 1);
                                                                            chauffeurPhoneNo.setText(chauffeurModel.getPhone());
                                                                        } else {
                                                                            ChauffeurModel chauffeurModel = chauffeurList.get(0);
                                                                            chauffeurPhoneNo.setText(chauffeurModel.getPhone());
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onNothingSelected(AdapterView<?> parent) {

                                                                }
                                                            });
                                                            Button allocateSubmit = (Button) view.findViewById(R.id.allocateSubmit);
                                                            allocateSubmit.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // Validation runs car first, then chauffeur. Each
                                                                    // failure shows a toast and keeps the form open for
                                                                    // another try.
                                                                    if (carModel.getSelectedItemPosition() == 0) {
                                                                        Toast.makeText(FutureDutyActivity.this, "Please select a car", Toast.LENGTH_LONG).show();
                                                                        return;
                                                                    }
                                                                    // Converts the spinner position back to a list index
                                                                    // by subtracting the header.
                                                                    VendorCar car = carList.get(carModel.getSelectedItemPosition() - 1);
                                                                    if (car != null) {
                                                                        newCar[0] = car.getCarId();
                                                                    } else {
                                                                        Toast.makeText(FutureDutyActivity.this, "Something went wrong while selecting car at " + carModel.getSelectedItemPosition(), Toast.LENGTH_LONG).show();
                                                                        return;
                                                                    }
                                                                    if (chauffeurName.getSelectedItemPosition() == 0) {
                                                                        Toast.makeText(FutureDutyActivity.this, "Please select a chauffeur", Toast.LENGTH_LONG).show();
                                                                        return;
                                                                    }
                                                                    final ChauffeurModel chauffeurModel = chauffeurList.get(chauffeurName.getSelectedItemPosition() - 1);
                                                                    if (chauffeurModel != null) {
                                                                        // The chauffeur is sent by its vendor chauffeur ID
                                                                        // as text. The phone is read from the edit field, so
                                                                        // a manually typed number is what gets sent.
                                                                        newChaufferName[0] = String.valueOf(chauffeurModel.getVendorChauffeurId());
                                                                        newChauffeurPhone[0] = String.valueOf(chauffeurPhoneNo.getText());

                                                                    } else {
                                                                        Toast.makeText(FutureDutyActivity.this, "Something went wrong while selecting chauffeur at " + chauffeurName.getSelectedItemPosition(), Toast.LENGTH_LONG).show();
                                                                        return;
                                                                    }
                                                                    String reason = "";
                                                                    // The selected reason is one of the plain strings
                                                                    // from PossibleReasons.
                                                                    reason = (String) reasonForUpdate.getSelectedItem();

                                                                    try {
                                                                        // Recreates the progress dialog if the field was
                                                                        // cleared, for example by onDestroy.
                                                                        if (mProgressDialog == null)
                                                                            initializeProgressDialog();
                                                                        try {
                                                                            mProgressDialog.setMessage("Allocating duty...");
                                                                            mProgressDialog.show();
                                                                        } catch (Exception e) {
                                                                        }
                                                                        UpdateLanbeBexDutyAllocation updateLanbeBexDutyAllocation
                                                                                = new UpdateLanbeBexDutyAllocation(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig()
                                                                                , new ResponseListener() {
                                                                            @Override
                                                                            public void onResponseReceived(Object response, String className) {
                                                                                if (mProgressDialog != null) mProgressDialog.dismiss();
                                                                                LanbeBexLogger.getInstance().getLog().info("UpdateLanbeBexDutyAllocation:::Raw Response::"+response);
                                                                                if (response != null) {
                                                                                    JSONObject jsonObject = (JSONObject) response;
                                                                                    LanbeBexLogger.getInstance().getLog().info("UpdateLanbeBexDutyAllocation:::Response::"+jsonObject);
                                                                                    try {
                                                                                        String message = jsonObject.getString("FailureMessage");
                                                                                        // Uses the same failure test as the details reply. A
                                                                                        // failure shows the server text and leaves the form
                                                                                        // open.
                                                                                        if (message != null && !"null".equals(message)) {
                                                                                            Toast.makeText(FutureDutyActivity.this, message, Toast.LENGTH_SHORT).show();
                                                                                        } else {
                                                                                            Toast.makeText(FutureDutyActivity.this, "Successful duty re-allocation.", Toast.LENGTH_SHORT).show();
                                                                                            // Closes the form held in the field, then refetches
                                                                                            // as a swipe refresh so no progress dialog appears.
                                                                                            alertDialog.dismiss();
                                                                                            getFutureDuties(true, null);
                                                                                        }
                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(FutureDutyActivity.this, "Please check internet connection", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }
                                                                        });
                                                                        // Arguments in order: duty slip, current car ID and
                                                                        // status, action code REALLOC, reason, a value that
                                                                        // is null without a vendor ID and empty text with
                                                                        // one, the vendor ID or "0", then the new car ID,
                                                                        // chauffeur ID and phone. For example, in driver
                                                                        // mode the sixth and seventh are null and "0".
                                                                        updateLanbeBexDutyAllocation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                                                dutySlipNumber,
                                                                                carIdNew,
                                                                                finalCarStatus,
                                                                                "REALLOC",
                                                                                reason,
                                                                                vendorId == null ? null : "",
                                                                                vendorId == null ? "0" : vendorId,
                                                                                newCar[0],
                                                                                newChaufferName[0],
                                                                                newChauffeurPhone[0]);
                                                                    } catch (Exception e) {
                                                                        mProgressDialog.dismiss();
                                                                        LanbeBexLogger.getInstance().getLog().info("UpdateLanbeBexDutyAllocation::Error" + e);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                        // The form is stored in the field so the success
                                                        // handler can dismiss it later.
                                                        alertDialog = alertDialogBuilder.create();
                                                        if (!isFinishing())
                                                            alertDialog.show();
                                                    }
                                                    LanbeBexLogger.getInstance().getLog().info("PossibleReasons::" + possibleReasonList);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // A null reply is reported and a retry dialog is
                                            // offered. Its Retry button runs allocateDuty again
                                            // with the same duty.
                                            Toast.makeText(FutureDutyActivity.this, "Unable to re-allocate this duty", Toast.LENGTH_LONG).show();
                                            showDialogForRetry(TriggerPoint.ALLOCATE, acceptedDuty);
                                        }
                                    }
                                });
                        // Runs on the thread pool so this request does not wait behind other
                        // AsyncTasks on the default serial executor.
                        getDetailsForDutyReallocation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vendorId == null ? "0" : vendorId, dutySlipNumber);
                    } catch (Exception e) {
                        // An exception before the task starts restores both flags so the screen
                        // does not stay locked.
                        try {
                            TRIGGER_FUTURE_DUTY_CALL = true;
                            ACCEPT_DUTY_ALREADY_CALLED = false;
                            mProgressDialog.dismiss();
                        } catch (Exception e1) {
                        }
                    }
                }
            });
            // Declining restores both flags, so duty actions and the timer refresh resume.
            alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info("Allocating Duty No confirmation clicked");
                    mLanbeBexFactory.trackEvent("Upcoming Duty", "Allocate Action", "Negative");
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    TRIGGER_FUTURE_DUTY_CALL = true;
                }
            });
            // This confirmation is a local dialog, separate from the field. Outside touches do not
            // dismiss it, so the user must choose Yes or No.
            alertDialogBuilder.setOnCancelListener(restoreFlagsOnCancel);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            if (!isFinishing())
                alertDialog.show();
        }
    }

    /**
     * De-allocates an accepted duty. After the confirmation it makes the same details request as
     * allocateDuty to get the list of reasons. It then shows a reason picker whose OK button sends
     * a DEALLOC update with no new car, chauffeur or phone. Car resolution, flag handling and the
     * retry path through TriggerPoint.REJECT mirror allocateDuty, and a successful update
     * refetches duties.
     */
    public void rejectDuty(final AcceptedDuty acceptedDuty) {
        LanbeBexLogger.getInstance().getLog().info("Rejecting duty");
        // Returns silently while another action is in progress.
        if (!ACCEPT_DUTY_ALREADY_CALLED) {
            TRIGGER_FUTURE_DUTY_CALL = false;
            ACCEPT_DUTY_ALREADY_CALLED = true;
            String carId = "", carStatus = "";
            String vendorValue = null;
            final String vendorId;
            final String carIdNew;
            // Resolves the car as in allocateDuty: from the spinner in vendor mode, from
            // preferences in driver mode.
            if (carList != null) {
                if (mCarSpinner.getSelectedItemPosition() <= 0) {
                    showDialogErrorMessageFromServer(getString(R.string.no_car_selected_choose_other));
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    return;
                }
                for (VendorCar vendorCar : carList) {
                    if (vendorCar.getDeviceId()
                            .equalsIgnoreCase(carList.get(mCarSpinner.getSelectedItemPosition() - 1).getDeviceId())) {
                        carId = vendorCar.getCarId();
                        carID_New = vendorCar.getCarId();
                        carStatus = String.valueOf(vendorCar.getCarStatus());
                        vendorValue = mLanbeBexFactory.getPreferences().getString("car_id", null);
                        break;
                    }
                }
                vendorId = vendorValue;
                carIdNew = carId;
            } else {
                carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
                vendorId = vendorValue;
                carIdNew = carId;
            }
            final String finalCarStatus = carStatus;
            final String dutySlipNumber = acceptedDuty.getBookingId();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // Set the Alert Dialog Message
            alertDialogBuilder.setMessage("Are you sure you want to reject the duty").setCancelable(true);
            alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info("Reject Duty Yes confirmation clicked");
                    mLanbeBexFactory.trackEvent("Upcoming Duty", "Reject Action", "Positive");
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
                                        // Any reply unlocks further actions and re-enables the
                                        // refresh before parsing starts.
                                        TRIGGER_FUTURE_DUTY_CALL = true;
                                        ACCEPT_DUTY_ALREADY_CALLED = false;
                                        try {
                                            mProgressDialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                        if (response != null) {
                                            JSONObject jsonObject = (JSONObject) response;
                                            LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity:::Reject Duty::Response::" + jsonObject);
                                            try {
                                                String message = jsonObject.getString("FailureMessage");
                                                // A non-null failure text is shown in a toast. Only a
                                                // reply without one goes on to build the reason
                                                // picker.
                                                if (message != null && !"null".equals(message)) {
                                                    Toast.makeText(FutureDutyActivity.this, message, Toast.LENGTH_LONG).show();
                                                } else {
                                                    JSONArray jsonArrayCarList = jsonObject.getJSONArray("Cars");
                                                    JSONArray jsonArrayChauffeurList = jsonObject.getJSONArray("Chauffeurs");
                                                    JSONArray jsonArrayPossibleReason = jsonObject.getJSONArray("PossibleReasons");
                                                    Gson gson = new Gson();
                                                    findViewById(R.id.tool_bar).setVisibility(View.VISIBLE);
                                                    final List<VendorCar> carList = new ArrayList<>();
                                                    final List<ChauffeurModel> chauffeurList = new ArrayList<>();
                                                    final List<String> possibleReasonList = new ArrayList<>();
                                                    VendorCar car = null;
                                                    ChauffeurModel chauffeurModel = null;
                                                    for (int i = 0; i < jsonArrayCarList.length(); i++) {
                                                        car = gson.fromJson(String.valueOf(jsonArrayCarList.getJSONObject(i)), VendorCar.class);
                                                        if (car != null) {
                                                            carList.add(car);
                                                        }
                                                    }
                                                    LanbeBexLogger.getInstance().getLog().info("CarList::" + carList);
                                                    for (int i = 0; i < jsonArrayChauffeurList.length(); i++) {
                                                        chauffeurModel = gson.fromJson(String.valueOf(jsonArrayChauffeurList.getJSONObject(i)), ChauffeurModel.class);
                                                        if (chauffeurModel != null) {
                                                            chauffeurList.add(chauffeurModel);
                                                        }
                                                    }
                                                    LanbeBexLogger.getInstance().getLog().info("ChauffeurList::" + chauffeurList);
                                                    for (int i = 0; i < jsonArrayPossibleReason.length(); i++) {
                                                        String possibleReason = jsonArrayPossibleReason.getString(i);
                                                        if (possibleReason != null) {
                                                            String possibleReasonNew = possibleReason;
                                                            possibleReasonList.add(possibleReasonNew);
                                                        }
                                                    }
                                                    // The picker appears only when at least one reason
                                                    // was returned.
                                                    if (possibleReasonList.size() > 0) {
                                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FutureDutyActivity.this);
                                                        alertDialogBuilder.setCancelable(true);
                                                        LayoutInflater layoutInflater = (LayoutInflater) FutureDutyActivity.this
                                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                        if (layoutInflater != null) {
                                                            // The possible_reason layout has only the reason
                                                            // spinner and an OK button.
                                                            View view = layoutInflater.inflate(R.layout.possible_reason, null);
                                                            alertDialogBuilder.setView(view);
                                                            final Spinner reasonForUpdate = (Spinner) view.findViewById(R.id.spinnerReasonForUpdate);
                                                            //****Possible Reason*****
                                                            reasonForUpdate.setAdapter(new SpinnerAdapter(FutureDutyActivity.this
                                                                    , possibleReasonList));
                                                            Button ok = (Button) view.findViewById(R.id.ok);
                                                            ok.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // The picker closes before the update is sent, so it
                                                                    // goes away even if the request fails.
                                                                    alertDialog.dismiss();
                                                                    String reason = "";
                                                                    reason = (String) reasonForUpdate.getSelectedItem();

                                                                    try {
                                                                        // Recreates the progress dialog if the field was
                                                                        // cleared.
                                                                        if (mProgressDialog == null)
                                                                            initializeProgressDialog();
                                                                        try {
                                                                            mProgressDialog.setMessage(getString(R.string.rejecting_duty));
                                                                            mProgressDialog.show();
                                                                        } catch (Exception e) {
                                                                        }
                                                                        UpdateLanbeBexDutyAllocation updateLanbeBexDutyAllocation
                                                                                = new UpdateLanbeBexDutyAllocation(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig()
                                                                                , new ResponseListener() {
                                                                            @Override
                                                                            public void onResponseReceived(Object response, String className) {
                                                                                // The reply handler dismisses the progress dialog
                                                                                // before inspecting the result.
                                                                                mProgressDialog.dismiss();
                                                                                LanbeBexLogger.getInstance().getLog().info("UpdateLanbeBexDutyAllocation:::Raw Response::"+response);
                                                                                if (response != null) {
                                                                                    JSONObject jsonObject = (JSONObject) response;
                                                                                    LanbeBexLogger.getInstance().getLog().info("UpdateLanbeBexDutyAllocation:::Response::"+jsonObject);
                                                                                    try {
                                                                                        String message = jsonObject.getString("FailureMessage");
                                                                                        // A failure text is shown as a toast. Otherwise a
                                                                                        // success toast is shown and duties are refetched
                                                                                        // without a progress dialog.
                                                                                        if (message != null && !"null".equals(message)) {
                                                                                            Toast.makeText(FutureDutyActivity.this, message, Toast.LENGTH_SHORT).show();
                                                                                        } else {
                                                                                            Toast.makeText(FutureDutyActivity.this, "Successful duty rejection.", Toast.LENGTH_SHORT).show();
                                                                                            getFutureDuties(true, null);
                                                                                        }
                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                } else {
                                                                                    Toast.makeText(FutureDutyActivity.this, "Please check internet connection", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }
                                                                        });
                                                                        // Same argument order as the REALLOC call in
                                                                        // allocateDuty, but the last three values are null
                                                                        // because nothing is reassigned.
                                                                        updateLanbeBexDutyAllocation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                                                dutySlipNumber,
                                                                                carIdNew,
                                                                                finalCarStatus,
                                                                                "DEALLOC",
                                                                                reason,
                                                                                vendorId == null ? null:"",
                                                                                vendorId == null ? "0":vendorId,
                                                                                null,
                                                                                null,
                                                                                null);
                                                                    }catch (Exception e){
                                                                        mProgressDialog.dismiss();
                                                                        LanbeBexLogger.getInstance().getLog().info("UpdateLanbeBexDutyAllocation::Error"+e);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                        // The picker is only created and shown while the
                                                        // activity is not finishing.
                                                        if (!isFinishing()) {
                                                            alertDialog = alertDialogBuilder.create();
                                                            if (!isFinishing()) {
                                                                alertDialog.show();
                                                            }
                                                        }
                                                    }
                                                    LanbeBexLogger.getInstance().getLog().info("PossibleReasons::" + possibleReasonList);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // A null reply shows unable_bid_reject and then a
                                            // retry dialog whose Retry button calls rejectDuty
                                            // again.
                                            Toast.makeText(FutureDutyActivity.this, R.string.unable_bid_reject, Toast.LENGTH_LONG).show();
                                            showDialogForRetry(TriggerPoint.REJECT, acceptedDuty);
                                        }
                                    }
                                });
                        getDetailsForDutyReallocation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vendorId == null ? "0" : vendorId, dutySlipNumber);
                    } catch (Exception e) {
                        try {
                            // Restores both flags when building or starting the task throws.
                            TRIGGER_FUTURE_DUTY_CALL = true;
                            ACCEPT_DUTY_ALREADY_CALLED = false;
                            mProgressDialog.dismiss();
                        } catch (Exception e1) {
                        }
                    }
                }
            });

            // Declining restores both flags.
            alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info("Reject Duty No confirmation clicked");
                    mLanbeBexFactory.trackEvent("Upcoming Duty", "Reject Action", "Negative");
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    TRIGGER_FUTURE_DUTY_CALL = true;
                }
            });
            alertDialogBuilder.setOnCancelListener(restoreFlagsOnCancel);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            if (!isFinishing())
                alertDialog.show();
        }
    }

    /**
     * Declines an offered Today or Tomorrow duty. After confirmation it builds a JSON body with
     * RequestApiUtility and posts it through the Retrofit rejectDutySlip endpoint. On a reply it
     * tags the body with action type 2 and posts it as a sticky EventBus event for
     * onEvent(DutySlipActionResponseModel). Empty replies and network failures open a retry dialog
     * through TriggerPoint.IGNORE.
     */
    public void ignoreDuty(final DutySlipInfo dutySlip) {

        LanbeBexLogger.getInstance().getLog().info("Ignoring duty");
        if (!ACCEPT_DUTY_ALREADY_CALLED) {
            TRIGGER_FUTURE_DUTY_CALL = false;
            ACCEPT_DUTY_ALREADY_CALLED = true;
            final String carId, carStatus;
            String vendorValue = null;
            // In vendor mode the car comes from the spinner, as in the other actions. In driver
            // mode it comes from the car_id and car_status preferences.
            if (carList != null) {
                if (mCarSpinner.getSelectedItemPosition() <= 0) {
                    showDialogErrorMessageFromServer(getString(R.string.no_car_selected_choose_other));
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    return;
                }
                String carIdValue = "", carStatusValue = "";
                for (VendorCar vendorCar : carList) {
                    if (vendorCar.getDeviceId()
                            .equalsIgnoreCase(carList.get(mCarSpinner.getSelectedItemPosition() - 1).getDeviceId())) {
                        carIdValue = vendorCar.getCarId();
                        carID_New = vendorCar.getCarId();
                        carStatusValue = String.valueOf(vendorCar.getCarStatus());
                        // Only vendor mode reads a vendor value, taken from the car_id preference.
                        vendorValue = mLanbeBexFactory.getPreferences().getString("car_id", null);
                        break;
                    }
                }
                carId = carIdValue;
                carStatus = carStatusValue;
            } else {
                carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
            }
            final String dutySlipNumber = dutySlip.getDutySlipNumber();
            final String vendorId;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // Set the Alert Dialog Message
            alertDialogBuilder.setMessage(R.string.ignore_duty_confirm).setCancelable(true);
            // vendorId stays null in driver mode, and the request then carries 0 as the vendor.
            if (vendorValue != null) {
                vendorId = vendorValue;
            } else {
                vendorId = null;
            }
            alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info("Reject Duty Yes confirmation clicked");
                    mLanbeBexFactory.trackEvent("Upcoming Duty", "Ignore Action", "Positive");
                    try {
                        String jsonRequestForRejectDutySlip;
                        if (vendorId != null) {
                            // A vendor ID that is not numeric makes Integer.parseInt throw. The
                            // outer catch then restores both flags and dismisses the dialog.
                            jsonRequestForRejectDutySlip = RequestApiUtility.getJsonRequestForRejectDutySlip(dutySlipNumber, carId
                                    , carStatus, Integer.parseInt(vendorId), "Upcoming", null);
                        } else {
                            jsonRequestForRejectDutySlip = RequestApiUtility.getJsonRequestForRejectDutySlip(dutySlipNumber, carId
                                    , carStatus, 0, "Upcoming", null);
                        }
                        // Nothing is sent unless RequestApiUtility returned a body.
                        if (jsonRequestForRejectDutySlip != null) {
                            // Sent as a UTF-8 JSON body.
                            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequestForRejectDutySlip);
                            Call<DutySlipActionResponseModel> call = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).rejectDutySlip(body);
                            LanbeBexLogger.getInstance().getLog().info("Duty Event: Reject");
                            try {
                                mProgressDialog.setMessage(getString(R.string.rejecting_duty));
                                mProgressDialog.show();
                            } catch (Exception e) {
                            }
                            // enqueue runs the call in the background and delivers onResponse or
                            // onFailure back on the main thread.
                            call.enqueue(new Callback<DutySlipActionResponseModel>() {
                                @Override
                                public void onResponse(Call<DutySlipActionResponseModel> call, Response<DutySlipActionResponseModel> response) {
                                    // The flags are restored first, so a reply that arrives after
                                    // onPause still unlocks the screen.
                                    TRIGGER_FUTURE_DUTY_CALL = true;
                                    ACCEPT_DUTY_ALREADY_CALLED = false;
                                    try {
                                        mProgressDialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                    // The reply is only acted on while this activity is
                                    // subscribed, which is between onResume and onPause. Otherwise
                                    // it is dropped after the flags are restored.
                                    if (mEventBus != null && mEventBus.isRegistered(FutureDutyActivity.this)) {
                                        if (response != null && response.body()
                                                != null) {
                                            LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity::rejectDutySlip::" + String.valueOf(response.body()));
                                            // Action type 2 routes the event to the reject branch
                                            // of onEvent(DutySlipActionResponseModel).
                                            response.body().setDutyActionType(2);
                                            mEventBus.postSticky(response.body());
                                        } else {
                                            Toast.makeText(FutureDutyActivity.this, R.string.unable_bid_reject, Toast.LENGTH_LONG).show();
                                            mLanbeBexFactory.trackEvent("API Error", "RejectDutySlip", getString(R.string.unable_bid_reject));
                                            // An empty reply is reported, tracked as an API error
                                            // and offered for retry.
                                            showDialogForRetry(TriggerPoint.IGNORE, dutySlip);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<DutySlipActionResponseModel> call, Throwable t) {
                                    // On a network failure the flags are restored, and a retry is
                                    // offered if still subscribed.
                                    TRIGGER_FUTURE_DUTY_CALL = true;
                                    ACCEPT_DUTY_ALREADY_CALLED = false;
                                    try {
                                        mProgressDialog.dismiss();
                                        mLanbeBexFactory.trackEvent("API Error", "RejectDutySlip", t.getMessage());
                                    } catch (Exception e) {
                                    }
                                    if (mEventBus != null && mEventBus.isRegistered(FutureDutyActivity.this)) {
                                        showDialogForRetry(TriggerPoint.IGNORE, dutySlip);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        try {
                            TRIGGER_FUTURE_DUTY_CALL = true;
                            ACCEPT_DUTY_ALREADY_CALLED = false;
                            mProgressDialog.dismiss();
                        } catch (Exception e1) {
                        }
                    }
                }
            });

            alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info("Reject Duty No confirmation clicked");
                    mLanbeBexFactory.trackEvent("Upcoming Duty", "Ignore Action", "Negative");
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    TRIGGER_FUTURE_DUTY_CALL = true;
                }
            });
            alertDialogBuilder.setOnCancelListener(restoreFlagsOnCancel);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            if (!isFinishing())
                alertDialog.show();
        }
    }

    /**
     * Accepts an offered duty. After the confirmation it posts an accept JSON through Retrofit
     * acceptDutySlip and republishes the reply as a sticky event with action type 1. Flag
     * handling, car resolution and error handling follow ignoreDuty, with retries going through
     * TriggerPoint.ACCEPT.
     */
    public void acceptDuty(final DutySlipInfo dutySlipInfo) {
        LanbeBexLogger.getInstance().getLog().info("Accepting Duty");
        LanbeBexLogger.getInstance().getLog().info("DutySlipInfo::"+dutySlipInfo);
        if (!ACCEPT_DUTY_ALREADY_CALLED) {
            TRIGGER_FUTURE_DUTY_CALL = false;
            ACCEPT_DUTY_ALREADY_CALLED = true;
            String vendorId;
            String vendorValue = null;
            String carId, carStatus;
            // Vendor mode again requires a spinner selection and reads the vendor value from the
            // car_id preference.
            if (carList != null) {
                if (mCarSpinner.getSelectedItemPosition() <= 0) {
                    showDialogErrorMessageFromServer(getString(R.string.no_car_selected_choose_other));
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    return;
                }
                String carIdValue = "", carStatusValue = "";
                for (VendorCar vendorCar : carList) {
                    if (vendorCar.getDeviceId()
                            .equalsIgnoreCase(carList.get(mCarSpinner.getSelectedItemPosition() - 1).getDeviceId())) {
                        carIdValue = vendorCar.getCarId();
                        carID_New = vendorCar.getCarId();
                        carStatusValue = String.valueOf(vendorCar.getCarStatus());
                        vendorValue = mLanbeBexFactory.getPreferences().getString("car_id", null);
                        break;
                    }
                }
                carId = carIdValue;
                carStatus = carStatusValue;
            } else {
                carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
            }
            // vendorId is null in driver mode and holds the car_id preference value in vendor
            // mode.
            if (vendorValue != null) {
                vendorId = vendorValue;
            } else {
                vendorId = null;
            }
            final String dutySlipNumber = dutySlipInfo.getDutySlipNumber();
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // Set the Alert Dialog Message
                alertDialogBuilder.setMessage(R.string.accept_duty_confirm).setCancelable(true);
                // Copied into finals because the Yes listener captures them.
                final String finalCarId = carId;
                final String finalCarStatus = carStatus;
                final String finalVendorId = vendorId;
                alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LanbeBexLogger.getInstance().getLog().info("Accept Duty Yes confirmation clicked");
                        mLanbeBexFactory.trackEvent("Upcoming Duty", "Accept Action", "Positive");
                        try {
                            // The body is first built with vendor 0 and rebuilt with the parsed
                            // vendor ID when one exists. For example, a vendor value of "27" is
                            // sent as 27.
                            String jsonRequestForAcceptDutySlip = RequestApiUtility.getJsonRequestForAcceptDutySlip(dutySlipNumber, finalCarId, finalCarStatus, 0, "Upcoming");
                            if (finalVendorId != null) {
                                jsonRequestForAcceptDutySlip = RequestApiUtility.getJsonRequestForAcceptDutySlip(dutySlipNumber, finalCarId, finalCarStatus, Integer.parseInt(finalVendorId), "Upcoming");
                            }
                            // Nothing is sent when no body could be built.
                            if (jsonRequestForAcceptDutySlip != null) {
                                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequestForAcceptDutySlip);
                                Call<DutySlipActionResponseModel> call = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).acceptDutySlip(body);
                                LanbeBexLogger.getInstance().getLog().info("Duty Event: Accept");
                                try {
                                    mProgressDialog.setMessage(getString(R.string.accepting_duty));
                                    mProgressDialog.show();
                                } catch (Exception e) {
                                }
                                call.enqueue(new Callback<DutySlipActionResponseModel>() {
                                    @Override
                                    public void onResponse(Call<DutySlipActionResponseModel> call, Response<DutySlipActionResponseModel> response) {
                                        // Any reply restores both flags before it is handled.
                                        TRIGGER_FUTURE_DUTY_CALL = true;
                                        ACCEPT_DUTY_ALREADY_CALLED = false;
                                        try {
                                            mProgressDialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                        if (mEventBus != null && mEventBus.isRegistered(FutureDutyActivity.this)) {
                                            if (response != null && response.body() != null) {
                                                LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity::acceptDutySlip::" + String.valueOf(response.body()));
                                                // Action type 1 routes the event to the accept
                                                // branch of onEvent(DutySlipActionResponseModel).
                                                response.body().setDutyActionType(1);
                                                mEventBus.postSticky(response.body());
                                            } else {
                                                // An empty body is reported as
                                                // no_result_from_server, tracked as an API error,
                                                // and offered for retry.
                                                Toast.makeText(FutureDutyActivity.this, R.string.no_result_from_server, Toast.LENGTH_SHORT).show();
                                                mLanbeBexFactory.trackEvent("API Error", "AcceptDutySlip", getString(R.string.no_result_from_server));
                                                showDialogForRetry(TriggerPoint.ACCEPT, dutySlipInfo);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<DutySlipActionResponseModel> call, Throwable t) {
                                        // On a network failure the flags are restored, the error
                                        // is tracked, and a retry is offered while still
                                        // subscribed.
                                        TRIGGER_FUTURE_DUTY_CALL = true;
                                        ACCEPT_DUTY_ALREADY_CALLED = false;
                                        try {
                                            mProgressDialog.dismiss();
                                            mLanbeBexFactory.trackEvent("API Error", "AcceptDutySlip", t.getMessage());
                                        } catch (Exception e) {
                                        }
                                        if (mEventBus != null && mEventBus.isRegistered(FutureDutyActivity.this)) {
                                            showDialogForRetry(TriggerPoint.ACCEPT, dutySlipInfo);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            try {
                                TRIGGER_FUTURE_DUTY_CALL = true;
                                ACCEPT_DUTY_ALREADY_CALLED = false;
                                mProgressDialog.dismiss();
                            } catch (Exception e1) {
                            }
                        }
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LanbeBexLogger.getInstance().getLog().info("Accept Duty No confirmation clicked");
                        mLanbeBexFactory.trackEvent("Upcoming Duty", "Accept Action", "Negative");
                        ACCEPT_DUTY_ALREADY_CALLED = false;
                        TRIGGER_FUTURE_DUTY_CALL = true;
                    }
                });
                alertDialogBuilder.setOnCancelListener(restoreFlagsOnCancel);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                if (!isFinishing())
                    alertDialog.show();
            }catch (Exception e){
                // Covers failures while building the confirmation dialog by restoring both flags.
                try {
                    TRIGGER_FUTURE_DUTY_CALL = true;
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    mProgressDialog.dismiss();
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * Handles accept results (type 1) and ignore results (any other type) posted by acceptDuty and
     * ignoreDuty. A success refetches duties and shows the server's success text, or a default
     * string when there is none. A failure with a message opens the server-message dialog, which
     * pauses the auto refresh until dismissed. A failure without a message does nothing.
     */
    @Subscribe
    public void onEvent(DutySlipActionResponseModel dutyResponse) {
        if (dutyResponse != null) {
            Log.d("KKKKKKKKK", "onEvent: car list calling");
            if (dutyResponse.getDutyActionType() == 1) {
                if (dutyResponse.isSuccess()) {
                    notifyDataSetChangedMethod();
                    if (dutyResponse.getSuccessMessage() != null) {
                        Toast.makeText(getApplicationContext(), dutyResponse.getSuccessMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.accept_duty_ack_fine, Toast.LENGTH_LONG).show();
                    }
                } else if (dutyResponse.getFailureMessage() != null) {
                    showDialogErrorMessageFromServer(dutyResponse.getFailureMessage());
                }

            } else {
                if (dutyResponse.isSuccess()) {
                    notifyDataSetChangedMethod();
                    if (dutyResponse.getSuccessMessage() != null) {
                        Toast.makeText(getApplicationContext(), dutyResponse.getSuccessMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.reject_duty_confirm, Toast.LENGTH_LONG).show();
                    }
                } else if (dutyResponse.getFailureMessage() != null) {
                    showDialogErrorMessageFromServer(dutyResponse.getFailureMessage());
                }
            }
        }
    }

    /**
     * Shows a server or validation message and pauses the auto refresh while the dialog is open.
     * For the no-car-selected text, OK only closes the dialog. For any other text, OK refetches
     * duties and re-enables refresh. Cancelling by back press or an outside touch also re-enables
     * refresh. If creation fails, the exception is caught and only logged.
     */
    private void showDialogErrorMessageFromServer(final String message) {
        try {
            TRIGGER_FUTURE_DUTY_CALL = false;

            LanbeBexLogger.getInstance().getLog().info("DutySlipActivity showDialogErrorMessageFromServer gets called::Message::" + message);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // Set the Alert Dialog Message
            alertDialogBuilder.setMessage(message)
                    .setCancelable(true);

            alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info("OK clicked");
                    // Compares against the same resource string the callers pass when no car is
                    // selected, so that case never triggers a fetch.
                    if (message.equalsIgnoreCase(getString(R.string.no_car_selected_choose_other))) {
                        dialog.dismiss();
                    } else {
                        notifyDataSetChangedMethod();
                        TRIGGER_FUTURE_DUTY_CALL = true;
                    }
                }
            });
            // Cancelling restores the refresh flag even in the no-car case.
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LanbeBexLogger.getInstance().getLog().info("DutySlipActivity showDialogErrorMessageFromServer Clicked Outside");
                    TRIGGER_FUTURE_DUTY_CALL = true;
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            if (!isFinishing())
                alertDialog.show();
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Due to mobile is in locked state. Retry dialog box failed to create");
        }
    }

    /**
     * Retry dialog for offered duties. Retry reruns acceptDuty for ACCEPT and ignoreDuty for every
     * other trigger point. The refresh stays paused until the dialog is cancelled or the rerun
     * restores the flag.
     */
    private void showDialogForRetry(final TriggerPoint triggerPoint, final DutySlipInfo dutySlipInfo) {
        try {
            TRIGGER_FUTURE_DUTY_CALL = false;
            LanbeBexLogger.getInstance().getLog().info("DutySlipActivity showDialogForRetry gets called::DutySlipInfo::" + dutySlipInfo);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // Set the Alert Dialog Message
            alertDialogBuilder.setMessage(getString(R.string.server_unreachable)).setCancelable(true);
            alertDialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info("Retry clicked");
                    if (TriggerPoint.ACCEPT.equals(triggerPoint)) {
                        acceptDuty(dutySlipInfo);
                    } else {
                        ignoreDuty(dutySlipInfo);
                    }
                }
            });
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    TRIGGER_FUTURE_DUTY_CALL = true;
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            if (!isFinishing())
                alertDialog.show();
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Due to mobile is in locked state. Retry dialog box failed to create");
        }
    }

    /**
     * Retry dialog for accepted duties, chosen by Java overloading on the AcceptedDuty argument.
     * Retry reruns rejectDuty for REJECT and allocateDuty for every other trigger point.
     */
    private void showDialogForRetry(final TriggerPoint triggerPoint, final AcceptedDuty dutySlipInfo) {
        try {
            TRIGGER_FUTURE_DUTY_CALL = false;
            LanbeBexLogger.getInstance().getLog().info("DutySlipActivity showDialogForRetry gets called::AcceptedDuty::" + dutySlipInfo);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // Set the Alert Dialog Message
            alertDialogBuilder.setMessage(getString(R.string.server_unreachable)).setCancelable(true);
            alertDialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info("Retry clicked");
                    if (TriggerPoint.REJECT.equals(triggerPoint)) {
                        rejectDuty(dutySlipInfo);

                    } else {
                        allocateDuty(dutySlipInfo);
                    }
                }
            });
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    TRIGGER_FUTURE_DUTY_CALL = true;
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            if (!isFinishing())
                alertDialog.show();
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Due to mobile is in locked state. Retry dialog box failed to create");
        }
    }


    /**
     * Subscribes to EventBus once per resume so replies and duty results can reach the onEvent
     * methods. Driver mode fetches immediately, while vendor mode waits for the search button. The
     * refresh timer is restarted here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        // The isRegistered check avoids registering the same subscriber twice.
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        // Only driver mode fetches here, because vendor mode needs a chosen car first.
        if(carList == null) getFutureDuties(false, null);
        if (mRefreshTimer != null)
            mRefreshTimer.start();
        LanbeBexUtility.sendBroadCastToService(this);
    }


    //method for the appbar icon
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu to use in the action bar
        if(isVendorUser)
        getMenuInflater().inflate(R.menu.upcomingpage, menu);
        // Returns true for drivers as well, so the options menu exists but has no items for them.
        return true;
    }

    //method for the appbar icon
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // menu_info opens the icon legend, and the toolbar home arrow behaves like the back
        // button.
        int id = item.getItemId();
        switch (id){
            case R.id.menu_info :
                displayPopupWindow();
                return true;
            case android.R.id.home :
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    //method to show popup view of the app on click of info icon of the app bar
    private void displayPopupWindow() {
        // The popup window is created once and reused. Its content is inflated again on every
        // call.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(FutureDutyActivity.this);
        }
        CardView cardView = (CardView) getLayoutInflater().inflate(R.layout.cardview_upcoming_info, null, false);

        // The legend uses the same colours that CarSpinnerAdapter uses for eligibility and status
        // icons: a green or grey circle, and a green, red or counter_text_bg check box.
        ImageView imageEligible = (ImageView)cardView.findViewById(R.id.img_isEligible);
        imageEligible.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_icon));
        imageEligible.setColorFilter(ContextCompat.getColor(this, R.color.dark_green));

        ImageView imageNotEligible = (ImageView) cardView.findViewById(R.id.img_isNotEligible);
        imageNotEligible.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_icon));
        imageNotEligible.setColorFilter(ContextCompat.getColor(this, R.color.lightGrey));

        ImageView imageAvailable = (ImageView)cardView.findViewById(R.id.img_isAvailable);
        imageAvailable.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check_box));
        imageAvailable.setColorFilter(ContextCompat.getColor(this, R.color.dark_green));

        ImageView imageOnDuty = (ImageView)cardView.findViewById(R.id.img_isOnDuty);
        imageOnDuty.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check_box));
        imageOnDuty.setColorFilter(ContextCompat.getColor(this, R.color.red_alert));

        ImageView imageLogout = (ImageView)cardView.findViewById(R.id.img_isLogout);
        imageLogout.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check_box));
        imageLogout.setColorFilter(ContextCompat.getColor(this, R.color.counter_text_bg));

        popupWindow.setContentView(cardView);
        // Outside-touchable plus focusable lets a touch outside the card, or the back key, close
        // the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.showAtLocation(cardView,Gravity.CENTER, 0, 0);
    }



    /**
     * Loads the vendor's cars from getCabsUnderVendor using the car_id preference. It stores the
     * cars_under_vendor array in the vendor_cars preference, then reads that back and parses it
     * into carList. Every failure path still calls setValuesToSpinners, so the spinner shows
     * whatever carList holds, which is the intent's list when nothing new arrived.
     */
    private void refreshList() {
        // Creates the progress dialog when called before initializeProgressDialog, as onCreate
        // does.
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        mProgressDialog.setMessage("Fetching vehicle info...");
        mProgressDialog.show();
        try {
            // The string client returns the raw response body, which is then parsed by hand with
            // org.json.
            Call<String> call = mLanbeBexFactory.getRetrofitClientForString().create(RestApi.class).getCabsUnderVendor(mLanbeBexFactory.getPreferences().getString("car_id",""));

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The dialog is dismissed before parsing, so a parse error cannot leave it
                    // showing.
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity-Refresh Car List::Success::");
                                if (mLanbeBexFactory == null) {
                                    mLanbeBexFactory = (LanbeBexFactory) getApplication();
                                }
                                mLanbeBexFactory.trackEvent("Cab List", "Refresh:Response", "Success");
                                final JSONObject jsonObject = new JSONObject(response.body());
                                Gson gson = new Gson();
                                final JSONArray cabsUnderVendor = jsonObject.getJSONArray("cars_under_vendor");
                                // The array is stored in preferences, and the list below is parsed
                                // from that stored copy rather than from the response object.
                                mLanbeBexFactory.getPreferences().edit().putString("vendor_cars", String.valueOf(cabsUnderVendor)).apply();
                                Type listType = new TypeToken<List<VendorCar>>() {
                                }.getType();

                                String vendorCars = mLanbeBexFactory.getPreferences().getString("vendor_cars", null);
                                // Clears the current list object before carList is pointed at the
                                // newly parsed one.
                                carList.clear();
                                carList = gson.fromJson(String.valueOf(vendorCars), listType);
                                setValuesToSpinners();
                            } catch (JSONException e) {
                                LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity-Refresh Car List::Exception::");
                                e.printStackTrace();
                                setValuesToSpinners();
                            }
                        } else {
                            LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity-Refresh Car List::No data::");
                            setValuesToSpinners();
                        }
                    } else {
                        LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity-Refresh Car List::Response Not success::");
                        setValuesToSpinners();
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    try {
                        // Failure dismissal guards against a cleared dialog field.
                        if (mProgressDialog != null) mProgressDialog.dismiss();
                    } catch (Exception e) {
                    }

                    LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity-Refresh Car List::No internet available::");
                    setValuesToSpinners();

                }
            });
        } catch (Exception e){

        }
    }

    /**
     * Builds the car spinner rows from carList. Position 0 is always a header: the select_vehicle
     * text when cars exist, or "No vehicle is found" when the list is empty. With an empty list
     * only the header exists, so every action stops at its position check. Cars follow in list
     * order, so carList index i sits at position i+1, and a null available status becomes empty
     * text.
     */
    private void setValuesToSpinners() {
        if(carList != null) {
            findViewById(R.id.vendorCarSelectionLayout).setVisibility(View.VISIBLE);
            List<CarDataSpinner> carDataItems = new ArrayList<>();
            if (carList.size() > 0) {
                carDataItems.add(new CarDataSpinner(getString(R.string.select_vehicle), "", "", false,""));
                for (VendorCar vendarCar : carList) {
                    carDataItems.add(new CarDataSpinner(vendarCar.getDeviceId(), vendarCar.getAvailable_status() == null ? "" : vendarCar.getAvailable_status(), vendarCar.getModel(), vendarCar.isEligible(),vendarCar.getCarId()));
                }
            } else {
                carDataItems.add(new CarDataSpinner("No vehicle is found", "", "", false,""));
            }
            CarSpinnerAdapter carAdapter =
                    new CarSpinnerAdapter(this, R.layout.spinner_carlist, carDataItems);
            mCarSpinner.setAdapter(carAdapter);
        }else{
            // A null list hides the vendor car selection area.
            findViewById(R.id.vendorCarSelectionLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Renders CarDataSpinner rows with one layout for both the closed spinner and its drop-down
     * list.
     */
    private class CarSpinnerAdapter extends ArrayAdapter<CarDataSpinner> {

        private LayoutInflater inflater;
        private int resource;
        private List<CarDataSpinner> list;
        private Context context;

        public CarSpinnerAdapter(Context context, int resource, List<CarDataSpinner> list) {
            super(context, resource, list);

            this.list = list;
            this.resource = resource;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reports 0 rows for a null or empty list.
            if (list != null && list.size() > 0) {
                return list.size();
            } else {
                return 0;
            }
        }

        @Override
        public CarDataSpinner getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);

        }

        /**
         * Inflates a new row on every call instead of reusing convertView. Row 0 shows only its
         * label, with both icons hidden. Other rows show "deviceId - model" with an eligibility
         * circle and a status check box.
         */
        private View createItemView(int position, View convertView, ViewGroup parent) {
            RelativeLayout layout = (RelativeLayout) inflater.inflate(resource, parent, false);

            ImageView imgEligibility = layout.findViewById(R.id.img_eligible);

            ImageView imgAvailability = layout.findViewById(R.id.img_available);

            TextView txtSubText = layout.findViewById(R.id.txt_);
            if(position == 0) {
                imgEligibility.setVisibility(View.INVISIBLE);
                imgAvailability.setVisibility(View.GONE);
                txtSubText.setText(list.get(position).getDeviceId());
            }else {
                imgEligibility.setVisibility(View.VISIBLE);
                imgAvailability.setVisibility(View.VISIBLE);
                // Drawing the selected car row writes that row's car ID into the session. The
                // session car ID therefore follows the spinner selection, and the DRM request in
                // onEvent(JSONObject) reads it from there.
                if (position == mCarSpinner.getSelectedItemPosition())
                    mSessionManager.setCarID(list.get(position).getCarID());
                Log.d("KKKKKKKKKK", "onBindViewHolder: calling "+mSessionManager.getCarID());
                txtSubText.setText(list.get(position).getDeviceId()+" - "+list.get(position).getModel());
            }
            // Green circle for eligible cars, grey for the rest.
            if (list.get(position).isEligible()) {
                imgEligibility.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_icon));
                imgEligibility.setColorFilter(ContextCompat.getColor(context, R.color.dark_green));
            } else {
                imgEligibility.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_icon));
                imgEligibility.setColorFilter(ContextCompat.getColor(context, R.color.lightGrey));
            }
            //available / onduty/ logout
            if (list.get(position).getStatus().equalsIgnoreCase("Available")) {
                imgAvailability.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_box));
                imgAvailability.setColorFilter(ContextCompat.getColor(context, R.color.dark_green));
            }else if (list.get(position).getStatus().equalsIgnoreCase("On_Duty")) {
                imgAvailability.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_box));
                imgAvailability.setColorFilter(ContextCompat.getColor(context, R.color.red_alert));
            }else {
                imgAvailability.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_box));
                imgAvailability.setColorFilter(ContextCompat.getColor(context, R.color.counter_text_bg));
            }
            return layout;
        }
    }


    /**
     * Pauses the auto refresh, cancels the timer and leaves EventBus. Replies arriving later skip
     * their UI work because they check isRegistered.
     */
    @Override
    protected void onPause() {
        TRIGGER_FUTURE_DUTY_CALL = false;
        if (mRefreshTimer != null)
            mRefreshTimer.cancel();
        LanbeBexUtility.sendBroadCastToService(this);
        if (mEventBus != null)
            mEventBus.unregister(this);
        super.onPause();
    }

    /**
     * Resolves the car and status, plus the chauffeur ID and status in driver mode, then starts
     * GetFutureDutyAsyncTask. The listener hands the reply to onEvent(JSONObject) through a sticky
     * EventBus post while still subscribed. isSwipeRefresh true suppresses the progress dialog and
     * records the swipe layout so its spinner stops when the result arrives. Does nothing once
     * onDestroy has cleared mLanbeBexFactory.
     */
    public void getFutureDuties(boolean isSwipeRefresh, SwipeRefreshLayout swipeRefreshLayout) {
        if (mLanbeBexFactory != null) {
            //****To register duty with car status*********************START
            String carId = "", carStatus = "";
            int chauffeurId = 0;
            int chauffeurStatus = 0;
            // Vendor mode requires a chosen car, and the chauffeur ID and status stay 0.
            if(carList != null) {
                Log.d("TTTTTTTT", "getFutureDuties: 3");
                if (mCarSpinner.getSelectedItemPosition() <= 0) {
                    Log.d("TTTTTTTT", "getFutureDuties: 4");
                    showDialogErrorMessageFromServer(getString(R.string.no_car_selected_choose_other));
                    return;
                }
                // Matches the chosen row by device ID, as the action methods do, and records
                // carID_New for the pager bundle.
                for (VendorCar vendarCar : carList) {
                    Log.d("TTTTTTTT", "getFutureDuties: 1");
                    if (vendarCar.getDeviceId()
                            .equalsIgnoreCase(carList.get(mCarSpinner.getSelectedItemPosition()-1).getDeviceId())) {
                        carId = vendarCar.getCarId();
                        carID_New = vendarCar.getCarId();
                        Log.d("TTTTTTTT", "getFutureDuties: 2");
                        LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity::carId::carList"+carId);
                        carStatus = String.valueOf(vendarCar.getCarStatus());
                        break;
                    }
                }
            }else{
                // Driver mode reads everything from preferences, defaulting to empty text or 0.
                carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                Log.d("HGHGHGHGHG", "getFutureDuties: 0 "+mSessionManager.getCarID());
                carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
                chauffeurId = mLanbeBexFactory.getPreferences().getInt("chauffeur_id", 0);
                chauffeurStatus = mLanbeBexFactory.getPreferences().getInt("chauffeur_status", 0);
                LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity::carId::Preferences"+carId);
            }
            //****To register duty with car status*********************END
            if (!"".equals(carId) && !"".equals(carStatus)) {
                // Pauses the auto refresh while this fetch is in flight. onEvent(JSONObject)
                // re-enables it after parsing.
                TRIGGER_FUTURE_DUTY_CALL = false;
                if (mProgressDialog == null)
                    initializeProgressDialog();
                // Swipe and timer fetches show no progress dialog.
                if (!isSwipeRefresh)
                    try {
                        mProgressDialog.setMessage(getString(R.string.getting_result));
                        mProgressDialog.show();
                    } catch (Exception e) {
                    }
                boolean isVendorLogin = mLanbeBexFactory.getPreferences().getBoolean("vendor_login",false);
                // The third constructor argument is the tag FDS. onEvent(JSONObject) only parses
                // objects whose class_name is FDS.
                GetFutureDutyAsyncTask getFutureDutyAsyncTask = new GetFutureDutyAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(),
                        new ResponseListener() {
                            @Override
                            public void onResponseReceived(Object response, String className) {
                                // Dismisses the progress dialog as soon as the task replies.
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                                // Results that arrive while the activity is not subscribed are
                                // dropped.
                                if (mEventBus != null && mEventBus.isRegistered(FutureDutyActivity.this)) {
                                    if (response != null) {
                                        JSONObject jsonObject = (JSONObject) response;

                                        // Posted as a sticky event, so EventBus also keeps it as
                                        // the latest JSONObject event.
                                        mEventBus.postSticky(jsonObject);
                                    } else {
                                        // A null reply shows only the server_unreachable toast.
                                        Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }, "FDS");
                try {
                    TRIGGER_FUTURE_DUTY_CALL = false;
                    // A non-numeric status falls back to 0 and the request still goes out. For
                    // example, "abc" becomes 0. A non-numeric car ID makes Integer.valueOf throw,
                    // and the catch below shows car_id_not_found.
                    int carStatusInt = 0;
                    try {
                        carStatusInt = Integer.valueOf(carStatus);
                    } catch (NumberFormatException nfe) {
                        carStatusInt = 0;
                    }
                    // Arguments: car ID, status, 1 for a vendor login and 0 otherwise, the car_id
                    // preference parsed as an integer for a vendor login and 0 otherwise, then the
                    // chauffeur ID and status.
                    getFutureDutyAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.valueOf(carId), carStatusInt, isVendorLogin ? 1 : 0, isVendorLogin ? Integer.parseInt(mLanbeBexFactory.getPreferences().getString("car_id", "0")):0, chauffeurId, chauffeurStatus);
                    // Stored only after the task has started, so onEvent(JSONObject) knows how the
                    // pending fetch began.
                    mSwipeRefreshLayout = swipeRefreshLayout;
                    isSwiped = isSwipeRefresh;
                } catch (NumberFormatException nfe) {
                    LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity::NumberFormatException::" + nfe);
                    displayError(getString(R.string.car_id_not_found));
                    // The progress dialog is only dismissed for non-swipe fetches, which are the
                    // only ones that showed it.
                    if (!isSwipeRefresh)
                        try {
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        } catch (Exception e) {
                            LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity::ignored::" + e);
                        }
                }
            } else {
                // With a missing car ID or status the refresh flag is left false and nothing is
                // fetched.
                TRIGGER_FUTURE_DUTY_CALL = false;
                displayError(getString(R.string.car_id_status_not_found));
                if (!isSwipeRefresh)
                    try {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    } catch (Exception e) {
                    }
                LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity::Error" + carId + ":::" + carStatus);
            }
        }
    }
    private void displayError(String errorMessage) {
        Toast.makeText(FutureDutyActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
    }


    /**
     * Cancels and clears the timer to end the refresh loop, and clears held references.
     * getFutureDuties returns without work once mLanbeBexFactory is null.
     */
    @Override
    protected void onDestroy() {
        if (mLanbeBexFactory != null) {
            mLanbeBexFactory = null;
        }
        if (mTabLayout != null) {
            mTabLayout = null;
        }
        if (mViewPager != null) {
            mViewPager = null;
        }
        if (mTabPagerAdapter != null) {
            mTabPagerAdapter = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog = null;
        }
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Refetches with the progress dialog shown; used after successful actions and after the
     * server-message OK button.
     */
    private void notifyDataSetChangedMethod() {
        getFutureDuties(false, null);
    }

    /**
     * Listens for the API_FUTURE_DUTY and lanbebex_api_future_duty actions. On API 33 and later it
     * uses the overload that takes a flag and marks the receiver exported.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("API_FUTURE_DUTY");
        intentFilter.addAction("lanbebex_api_future_duty");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(futureDutyResponse, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(futureDutyResponse, intentFilter);
        }
    }

    @Override
    protected void onStop() {
        // Unregistering a receiver that is not registered throws; that exception is swallowed
        // here.
        try {
            unregisterReceiver(futureDutyResponse);
        } catch (Exception e){

        }
        super.onStop();
    }

    private BroadcastReceiver futureDutyResponse = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Parses a duty result posted by getFutureDuties. The object's class_name must be FDS, and its
     * message field holds the result JSON as text; anything else counts as no result. A parsed
     * result rebuilds the three tabs and, when armed by setCurrentPage, sends a DRM alert request.
     * A missing key or bad JSON builds an empty pager or clears the existing one.
     */
    @Subscribe
    public void onEvent(JSONObject jsonObject) {
        String responseJson = null;
        if(jsonObject != null){
            try {
                // A missing class_name or message throws and is swallowed, which leaves
                // responseJson null and leads to the no-result branch.
                String className = jsonObject.getString("class_name");
                if(className != null && "FDS".equals(className)){
                    responseJson = jsonObject.getString("message");
                }
            } catch (Exception e) {

            }
        }

        Bundle bundle = new Bundle();
        if (responseJson != null) {
            // Only a non-swipe fetch showed the progress dialog.
            if (!isSwiped) {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                } catch (Exception e) {
                }
            }
            try {
                // The layout is null for non-swipe fetches; the catch absorbs that case.
                mSwipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {

            }
            try {
                LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity:::Result" + responseJson);
                // The keys is_today_enabled, is_tomorrow_enabled, today_message, tomorrow_message,
                // UpcomingBlockReason, today, tomorrow, acceptedDutyList and DRMAlertStatus are
                // all required. Any missing one throws into the catch below.
                resultJson = new JSONObject(responseJson);
                isTodayEnabled = resultJson.getBoolean("is_today_enabled");
                isTomorrowEnabled = resultJson.getBoolean("is_tomorrow_enabled");
                String todayMessage = resultJson.getString("today_message");
                String tomorrowMessage = resultJson.getString("tomorrow_message");
                String upcomingBlockReason = resultJson.getString("UpcomingBlockReason");
                final JSONArray todayDutyInfoArray = resultJson.getJSONArray("today");
                final JSONArray tomorrowDutyInfoArray = resultJson.getJSONArray("tomorrow");
                final JSONArray acceptedDutyArray = resultJson.getJSONArray("acceptedDutyList");
                JSONObject DRMAlertStatus = resultJson.getJSONObject("DRMAlertStatus");

                boolean showTodayAlertBtn = DRMAlertStatus.getBoolean("DisplayTodayAlertButton");
                boolean showTomorrowAlertBtn = DRMAlertStatus.getBoolean("DisplayTomorrowAlertButton");
                Gson gson = new Gson();
                // tool_bar is the tab strip, made visible once any result parses.
                findViewById(R.id.tool_bar).setVisibility(View.VISIBLE);
                List<DutySlipInfo> todayDutySlipInfoList = new ArrayList<>();
                List<DutySlipInfo> tomorrowDutySlipInfoList = new ArrayList<>();
                List<AcceptedDuty> acceptedDutyList = new ArrayList<>();
                //*****To check offline duties....START
                for (int i = 0; i < todayDutyInfoArray.length(); i++) {
                    DutySlipInfo dutySlipInfoInner = gson.fromJson(String.valueOf(todayDutyInfoArray.getJSONObject(i)), DutySlipInfo.class);
                    if (dutySlipInfoInner != null) {
                        todayDutySlipInfoList.add(dutySlipInfoInner);
                    }
                }
                LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity:::todayDutySlipInfoList" + todayDutySlipInfoList);
                for (int i = 0; i < tomorrowDutyInfoArray.length(); i++) {
                    DutySlipInfo dutySlipInfoInner2 = gson.fromJson(String.valueOf(tomorrowDutyInfoArray.getJSONObject(i)), DutySlipInfo.class);
                    if (dutySlipInfoInner2 != null) {
                        tomorrowDutySlipInfoList.add(dutySlipInfoInner2);
                    }
                }
                LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity:::tomorrowDutySlipInfoList" + tomorrowDutySlipInfoList);
                AcceptedDuty acceptedDutyInner = null;
                // Rows from the offline table are used to hide accepted duties that still have
                // pending offline work.
                List<OfflineDuty> offlineDuties = mLanbeBexFactory.getOfflineDBHandler().getTopOfflineTableRow();
                LanbeBexLogger.getInstance().getLog().info("CorMainActivity::List of offlineDuties::" + offlineDuties);
                int countOfResumeDuty = 0;
                boolean isDutyShowable = true;
                boolean isNotFoundStartDuty = true;
                // Accepted duties are filtered and annotated in server order. Counters only move
                // for duties that pass the filter.
                for (int i = 0; i < acceptedDutyArray.length(); i++) {
                    acceptedDutyInner = gson.fromJson(String.valueOf(acceptedDutyArray.getJSONObject(i)), AcceptedDuty.class);
                    isDutyShowable = true;
                    // A non-RESUME duty is hidden when its booking ID equals the duty slip number
                    // of any offline row.
                    if (!"RESUME".equals(acceptedDutyInner.getDutyState())) {
                        // Hide duties still pending in the offline table
                        for (OfflineDuty offlineDuty : offlineDuties) {
                            LanbeBexLogger.getInstance().getLog().info("CorMainActivity::OfflineDuty::" + offlineDuty);
                            if (offlineDuty.getDutySlipNumber().equals(acceptedDutyInner.getBookingId())) {
                                LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Cannot show this OfflineDuty");
                                isDutyShowable = false;
                            }
                        }
                    } else {
                        // Hide resumed duties that are already finished locally
                        String jsonString = mLanbeBexFactory.getPreferences().getString("finished_duty", null);
                        final List<AcceptedDuty> finishedDutiesList = jsonString == null ? new ArrayList<AcceptedDuty>() : new Gson().fromJson(jsonString, new TypeToken<List<AcceptedDuty>>() {}.getType());
                        if (finishedDutiesList != null && finishedDutiesList.size() > 0) {
                            for (AcceptedDuty finishedDuty : finishedDutiesList) {
                                LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Finished acceptedDuty::" + finishedDuty);
                                if (finishedDuty.getBookingId().equals(acceptedDutyInner.getBookingId())) {
                                    LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Cannot show this acceptedDuty");
                                    isDutyShowable = false;
                                }
                            }
                        }
                    }
                    // REJECT duties are shown no matter what the checks above found.
                    if ("REJECT".equals(acceptedDutyInner.getDutyState())) {
                        isDutyShowable = true;
                    }
                    if (isDutyShowable) {
                        LanbeBexLogger.getInstance().getLog().info("CorMainActivity::Can show this acceptedDuty" + acceptedDutyInner);
                        // countOfResumeDuty counts shown RESUME duties, and isNotFoundStartDuty
                        // turns false once a shown START duty is seen.
                        if ("RESUME".equals(acceptedDutyInner.getDutyState())) {
                            countOfResumeDuty++;
                        }
                        if ("START".equals(acceptedDutyInner.getDutyState())) {
                            isNotFoundStartDuty = false;
                        }
                        // The first shown REJECT duty gets setDutyState when fewer than two RESUME
                        // duties and no START duty came before it. For example, with RESUME,
                        // REJECT, REJECT in that order, the count is 1 at the first REJECT, so it
                        // is updated and the flag turns false, leaving the second REJECT
                        // unchanged.
                        if ("REJECT".equals(acceptedDutyInner.getDutyState()) && countOfResumeDuty < 2 && isNotFoundStartDuty) {
                            acceptedDutyInner.setDutyState();
                            isNotFoundStartDuty = false;
                        }
                        acceptedDutyList.add(acceptedDutyInner);
                        isDutyShowable = true;
                    }
                }
                LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity:::acceptedDutyList" + acceptedDutyList);
                //*****To check offline duties....END
                bundle.putParcelableArrayList("accepted_duty_list", new ArrayList<>(acceptedDutyList));
                bundle.putParcelableArrayList("today_duty_list", new ArrayList<>(todayDutySlipInfoList));
                bundle.putBoolean("isTodayEnabled", isTodayEnabled);
                bundle.putBoolean("isTomorrowEnabled", isTomorrowEnabled);
                bundle.putString("todayMessage", todayMessage);
                bundle.putString("carID", carID_New);
                bundle.putParcelableArrayList("tomorrow_duty_list", new ArrayList<>(tomorrowDutySlipInfoList));
                bundle.putString("tomorrowMessage", tomorrowMessage);
                bundle.putString("UpcomingBlockReason", upcomingBlockReason);
                bundle.putBoolean("showTodayAlertBtn", showTodayAlertBtn);
                bundle.putBoolean("showTomorrowAlertBtn", showTomorrowAlertBtn);
                // The first result builds the adapter, binds the tab strip and writes the counts
                // into the titles. For example, 2 accepted, 0 today and 3 tomorrow give
                // "Accepted:2", "Today:0" and "Tomorrow:3".
                if (mTabPagerAdapter == null) {
                    Log.d("TTTTTTTTTT", "onEvent: 2 "+isTodayEnabled+"  "+ isTomorrowEnabled);
                    mTabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles, bundle, mLanbeBexFactory);
                    mViewPager.setAdapter(mTabPagerAdapter);
                    mTabLayout.setupWithViewPager(mViewPager);
                    // A limit of 3 covers every page of this three-page pager, so all pages stay
                    // alive off screen.
                    mViewPager.setOffscreenPageLimit(3);
                    if (mTabLayout != null) {
                        TabLayout.Tab tabAccepted = mTabLayout.getTabAt(0);
                        if (tabAccepted != null) {
                            tabAccepted.setText("Accepted:" + acceptedDutyList.size());
                        }
                        TabLayout.Tab tabToday = mTabLayout.getTabAt(1);
                        if (tabToday != null) {
                            tabToday.setText("Today:" + todayDutySlipInfoList.size());
                        }

                        TabLayout.Tab tabTomorrow = mTabLayout.getTabAt(2);
                        if (tabTomorrow != null) {
                            tabTomorrow.setText("Tomorrow:" + tomorrowDutySlipInfoList.size());
                        }
                        // Opens the Today tab by default. When setCurrentPage has cleared the
                        // flag, the page it chose stays selected instead.
                        if (mMakeAPICall) {
                            Log.d("KKKKK", "onEvent: "+bundle.getString("carID"));
                            // Open Today tab by default
                            mViewPager.setCurrentItem(1);
                        }
                    }
                } else {
                    // Later results replace the adapter with a new one built from the new bundle.
                    // The count titles are not rewritten in this branch.
                    Log.d("FFFFFFF", "onEvent: calling API");
                    mTabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles, bundle, mLanbeBexFactory);
                    mViewPager.setAdapter(mTabPagerAdapter);
                    if (mMakeAPICall) {
                        // Open Today tab by default
                        mViewPager.setCurrentItem(1);
                    }
                }
                // The auto refresh resumes after a successful parse.
                TRIGGER_FUTURE_DUTY_CALL = true;
                // This branch runs only after setCurrentPage cleared the flag. It raises a DRM
                // alert for the selected day.
                if (!mMakeAPICall) {
                    //call duty alert
                    int dutyItemToShowAlert = mViewPager.getCurrentItem();
                    Log.d("LPLPLP", "onEvent: "+mSessionManager.getAvailability());
                    // An availability value in the session overrides the current page: "Today"
                    // selects 1 and "Tomorrow" selects 2. It is then cleared so it only applies
                    // once.
                    if(mSessionManager.getAvailability().equalsIgnoreCase("Today")){
                        dutyItemToShowAlert = 1;
                    }
                    if(mSessionManager.getAvailability().equalsIgnoreCase("Tomorrow")){
                        dutyItemToShowAlert = 2;
                    }
                    mSessionManager.setAvailability(null);
                    String day = "";
                    String autoClosedFlag = "";
                    // Defaults to today's count. On the Accepted page (0) the day stays empty and
                    // today's count is used.
                    int upcomingDutyCount = todayDutySlipInfoList.size();
                    String dutySlipNumbers = "";
                    if (dutyItemToShowAlert == 2) {
                        day = "Tomorrow";
                        upcomingDutyCount = tomorrowDutySlipInfoList.size();
                        for (DutySlipInfo dutySlipInfo : tomorrowDutySlipInfoList) {
                            // Slip numbers are joined with a leading comma. For example, slips 101
                            // and 102 give ",101,102".
                            dutySlipNumbers = dutySlipNumbers + "," + dutySlipInfo.getDutySlipNumber();
                        }
                    } else if (dutyItemToShowAlert == 1) {
                        day = "Today";
                        upcomingDutyCount = todayDutySlipInfoList.size();
                        for (DutySlipInfo dutySlipInfo : todayDutySlipInfoList) {
                            dutySlipNumbers = dutySlipNumbers + "," + dutySlipInfo.getDutySlipNumber();
                        }
                    }
                    // Any pending duty for that day sends AutoClosed in both flag positions. Zero
                    // duties send empty text.
                    if (upcomingDutyCount > 0) {
                        autoClosedFlag = "AutoClosed";
                    } else {
                        autoClosedFlag = "";
                    }
                    // The body is sent form-encoded and uses the car ID held by the session.
                    String requestString = LanbeBexUtility.getJsonRequestForDRMAlert(mSessionManager.getCarID(), "1", day, autoClosedFlag, autoClosedFlag, dutySlipNumbers, upcomingDutyCount, "NA", Constants.CheckAvailibilty);
                    LanbeBexLogger.getInstance().getLog().info("DRM Request::" + requestString);
                    RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), requestString);
                    Call<AcknowledgeMessage> acknowledgeMessageCall = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).createDRMAlert(body);
                    // The dialog is recreated if it was cleared, and it cannot be cancelled while
                    // the request runs.
                    if (mProgressDialog == null) mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setMessage("Raising DRM request..");
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    final int finalUpcomingDutyCount = upcomingDutyCount;
                    acknowledgeMessageCall.enqueue(new Callback<AcknowledgeMessage>() {
                        @Override
                        public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                            try {
                                mProgressDialog.dismiss();
                            } catch (Exception e) {
                            }
                            LanbeBexLogger.getInstance().getLog().info("DRM Response::" + response.raw());
                            if (response != null && response.body() != null) {
                                final AcknowledgeMessage acknowledgeMessage = response.body();
                                if (acknowledgeMessage.isSuccess()) {
                                    // A success with no duties for that day shows a confirmation
                                    // and refetches. A success while duties are pending shows
                                    // nothing. A failure shows the server's message.
                                    if (finalUpcomingDutyCount == 0) {
                                        try {
                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FutureDutyActivity.this);
                                            alertDialogBuilder.setTitle("DRM Alert");
                                            alertDialogBuilder
                                                    .setMessage("DRM request raised successfully.")
                                                    .setCancelable(true);
                                            mSessionManager.setAvailability(null);
                                            // Refetches as a swipe refresh with the last layout,
                                            // so no progress dialog appears.
                                            getFutureDuties(true,mSwipeRefreshLayout);
                                            alertDialogBuilder.setPositiveButton("OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            LanbeBexLogger.getInstance().getLog().info("DRM Alert OK is also clicked");
                                                            // The OK button dismisses the field, which holds
                                                            // this same dialog because it is assigned before the
                                                            // user can tap.
                                                            alertDialog.dismiss();
                                                        }
                                                    });
                                            alertDialog = alertDialogBuilder.create();
                                            alertDialog.show();
                                        } catch (Exception e) {

                                        }
                                    }
                                } else {
                                    try {
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                                FutureDutyActivity.this);
                                        alertDialogBuilder.setTitle("DRM Alert");
                                        alertDialogBuilder
                                                .setMessage(acknowledgeMessage.getFailureMessage())
                                                .setCancelable(true);
                                        alertDialogBuilder.setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        LanbeBexLogger.getInstance().getLog().info("DRM Alert OK is also clicked");
                                                        alertDialog.dismiss();
                                                    }
                                                });
                                        alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();
                                    } catch (Exception e) {

                                    }
                                }
                            } else {
                                // An empty body shows only the server_unreachable toast.
                                Toast.makeText(FutureDutyActivity.this, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                            try {
                                mProgressDialog.dismiss();
                            } catch (Exception e) {
                            }
                            // A network failure shows the no_internet toast and logs the message.
                            Toast.makeText(FutureDutyActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            LanbeBexLogger.getInstance().getLog().info("DRM Response::" + t.getMessage());
                        }
                    });
                }
                // Disarms the DRM path so the next result takes the normal route.
                mMakeAPICall = true;
            } catch (Exception e) {
                // On a parse failure, refresh and the DRM flag are restored. The first time, empty
                // tabs with "No duty found" are built; later, the existing adapter is given an
                // empty JSONObject.
                mMakeAPICall = true;
                TRIGGER_FUTURE_DUTY_CALL = true;
                LanbeBexLogger.getInstance().getLog().info("FutureDutyActivity::Exception::" + e);
                if (mTabPagerAdapter == null) {
                    bundle.putParcelableArrayList("accepted_duty_list", new ArrayList<>());
                    bundle.putParcelableArrayList("today_duty_list", new ArrayList<>());
                    bundle.putBoolean("isTodayEnabled", isTodayEnabled);
                    bundle.putBoolean("isTomorrowEnabled", isTomorrowEnabled);
                    bundle.putString("todayMessage", "No duty found");
                    bundle.putParcelableArrayList("tomorrow_duty_list", new ArrayList<>());
                    bundle.putString("tomorrowMessage", "No duty found");
                    bundle.putBoolean("showTodayAlertBtn", false);
                    bundle.putBoolean("showTomorrowAlertBtn", false);
                    Log.d("TTTTTTTTTT", "onEvent: 3 "+isTodayEnabled+"  "+ isTomorrowEnabled);
                    mTabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles, bundle, mLanbeBexFactory);
                    // The pager is looked up again in case the field was cleared.
                    if (mViewPager == null) mViewPager = (ViewPager) findViewById(R.id.pager);
                    if (mViewPager != null) {
                        mViewPager.setAdapter(mTabPagerAdapter);
                        mTabLayout.setupWithViewPager(mViewPager);
                        mViewPager.setOffscreenPageLimit(3);
                    }
                } else {
                    try {
                        mTabPagerAdapter.notifyDataSetChanged(new JSONObject(), mTabLayout);
                    } catch (Exception je) {
                        LanbeBexLogger.getInstance().getLog().info("getFutureDuty::JSONException1 exception::" + je);
                    }
                }
            }
        }else {
            // Reached when no result text was extracted. Only objects tagged FDS build an empty
            // pager and show no_result_found; other objects are ignored, although the DRM flag is
            // still reset.
            mMakeAPICall = true;
            if (jsonObject != null) {
                String className  = null;
                try {
                    className = jsonObject.getString("class_name");
                    if (className != null && "FDS".equals(className)) {
                        if (mTabPagerAdapter == null) {
                            bundle.putParcelableArrayList("accepted_duty_list", new ArrayList<>());
                            bundle.putParcelableArrayList("today_duty_list", new ArrayList<>());
                            bundle.putBoolean("isTodayEnabled", isTodayEnabled);
                            bundle.putBoolean("isTomorrowEnabled", isTomorrowEnabled);
                            bundle.putString("todayMessage", "No duty found");
                            bundle.putParcelableArrayList("tomorrow_duty_list", new ArrayList<>());
                            bundle.putString("tomorrowMessage", "No duty found");
                            bundle.putBoolean("showTodayAlertBtn", false);
                            bundle.putBoolean("showTomorrowAlertBtn", false);
                            Log.d("TTTTTTTTTT", "onEvent: 1 "+isTodayEnabled+"  "+ isTomorrowEnabled);
                            mTabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles, bundle, mLanbeBexFactory);
                            if (mViewPager == null) mViewPager = (ViewPager) findViewById(R.id.pager);
                            if (mViewPager != null) {
                                mViewPager.setAdapter(mTabPagerAdapter);
                                mTabLayout.setupWithViewPager(mViewPager);
                                mViewPager.setOffscreenPageLimit(3);
                            }
                        } else {
                            try {
                                mTabPagerAdapter.notifyDataSetChanged(new JSONObject(), mTabLayout);
                            } catch (Exception je) {
                                LanbeBexLogger.getInstance().getLog().info("getFutureDuty::JSONException exception::" + je);
                            }
                        }
                        // The auto refresh resumes even though the result was empty.
                        TRIGGER_FUTURE_DUTY_CALL = true;
                        displayError(getString(R.string.no_result_found));
                    }
                }catch (Exception e){

                }
            }
        }
    }

    /**
     * Switches the pager to the given page and clears mMakeAPICall first. The next duty result
     * then raises a DRM alert for that day instead of forcing the Today tab. No fetch starts here;
     * whichever result arrives next consumes the flag.
     */
    public void setCurrentPage(int position) {
        if (mViewPager != null) {
            mMakeAPICall = false;
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * ACCEPT and IGNORE go with DutySlipInfo retries, and REJECT and ALLOCATE go with AcceptedDuty
     * retries. Each showDialogForRetry overload tests for one value and treats every other value
     * as its second.
     */
    private enum TriggerPoint {ACCEPT, IGNORE, REJECT, ALLOCATE}
}
