/*
 * Shows one pending duty slip, read from the local database, in a full-screen prompt that counts
 * down and plays a notification sound, then sends the driver's answer to a server. onResume
 * registers with the default EventBus, loads the stored slip and hands it to showScreenDutySlip,
 * which removes the slip from storage, fills the views and picks one of three layouts from the bid
 * tag. Accept, reject and reminder answers go out as asynchronous Retrofit calls. Their callbacks
 * post a TypeOfEvent or AcknowledgeMessage back on the bus, and the onEvent handlers show the
 * outcome and close the screen. The activity also closes when the timer ends, when it pauses, or
 * when nothing is waiting, and it keeps Constants.IS_DUTY_SLIP_SHOWING in step with what is on
 * screen.
 */
package com.lanbebex.carzonrent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.DutySlipActionResponseModel;
import com.lanbebex.carzonrent.model.DutySlipInfo;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RequestApiUtility;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The ButterKnife-bound view fields below are usable only after ButterKnife.bind runs in onCreate.
 * showScreenDutySlip and the timer's onTick both write to them, so they rely on that order.
 */
public class DutySlipActivity extends AppCompatActivity {


    /**
     * Its handler acceptDutyEvent asks for confirmation only on AUTO_ALLOCATE slips. For REMINDER
     * slips showScreenDutySlip relabels it "OK".
     */
    @BindView(R.id.acceptButton)
    TextView acceptButton;
    /**
     * Made visible only for AUTO_ALLOCATE slips; the other two layouts hide it.
     */
    @BindView(R.id.rejectButton)
    TextView rejectButton;
    /**
     * Hidden for REMINDER slips and shown for the other two kinds.
     */
    @BindView(R.id.acceptRejectLayout)
    LinearLayout acceptRejectLayout;
    /**
     * Its background colour marks the slip kind: yellow for auto-allocation, pink for reminders,
     * white for anything else.
     */
    @BindView(R.id.dutyDetailLayout)
    LinearLayout dutyDetailLayout;
    @BindView(R.id.corId)
    TextView dutySlipNo;
    @BindView(R.id.dutyType)
    TextView dutyType;
    @BindView(R.id.pickUpDate)
    TextView pickUpDate;
    @BindView(R.id.pickUpTime)
    TextView pickUpTime;
    @BindView(R.id.dutyAddress)
    TextView dutyAddress;
    @BindView(R.id.category)
    TextView category;
    @BindView(R.id.pickUpDay)
    TextView pickUpDay;
    /**
     * Shows the whole seconds left in the countdown; onTick rewrites it once per second.
     */
    @BindView(R.id.timeLeft)
    TextView timeLeft;
    @BindView(R.id.notGoingBtn)
    Button notGoingBtn;
    @BindView(R.id.gettingDelayedBtn)
    Button gettingDelayedBtn;
    /**
     * Shown only for REMINDER slips; the not-going, getting-delayed and reaching-on-time handlers
     * all read the slip's reminder tag.
     */
    @BindView(R.id.reminderLayout)
    LinearLayout reminderLayout;
    @BindView(R.id.reachingOnTimeBtn)
    Button reachingOnTimeBtn;
    /**
     * The application object, cast in onCreate. It supplies preferences, the Retrofit client and
     * event tracking. onDestroy drops the reference.
     */
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Built lazily by initializeProgressDialog. onPause dismisses it and sets it to null, so
     * showProgress rebuilds it when needed.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Fetched in onResume. It is used to delete the slip once it is shown, and again after the
     * server confirms an accept or reject.
     */
    private Dao<DutySlipInfo, Integer> mDutySlipInfoDao;
    /**
     * At most one timer runs. Every path that stops counting cancels it and sets the field to
     * null, which later code tests to decide whether sound and timer still need stopping.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * The last row returned by queryForAll. When it stays null, onResume finishes the activity
     * without showing anything.
     */
    private DutySlipInfo mDutySlip;
    /**
     * Created once by playNotifySound and reused. stopRingtone stops it only while it is playing.
     */
    private Ringtone mRingtone;
    /**
     * The default bus, registered in onResume and unregistered in onPause. Network callbacks post
     * only while this activity is still registered, so a reply that arrives after the screen
     * paused is dropped.
     */
    private EventBus mEventBus;
    /**
     * Holds the reason dialog built by postReminder, so its submit button can dismiss it before
     * the request is sent.
     */
    private AlertDialog dialog = null;
    // event type
    private final int EVENT_ACCEPT = 1, EVENT_REJECT = 2;
    // set while the duty slip is being flashed
    private boolean ACCEPT_DUTY_ALREADY_CALLED = false;
    /**
     * Countdown length in milliseconds: 30000 gives 30 seconds. A slip with a positive timeToFlash
     * replaces it, for example 45 seconds gives 45000.
     */
    private int TIME_TO_FLASH = 30000;

    /**
     * Clears the global showing flag so other code no longer treats a slip as on screen, then
     * drops the references held by this instance.
     */
    @Override
    protected void onDestroy() {
        LanbeBexLogger.getInstance().getLog().info("DutySlipActivity onDestroy gets called");
        Constants.IS_DUTY_SLIP_SHOWING = false;
        mLanbeBexFactory = null;
        mProgressDialog = null;
        mDutySlipInfoDao = null;
        mCountDownTimer = null;
        mDutySlip = null;
        dialog = null;
        mEventBus = null;
        mRingtone = null;
        super.onDestroy();
    }

    /**
     * Applies the saved language before setContentView, so the strings inflated from the layout
     * already use that language.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        SharedPreferences sharedPreferences = mLanbeBexFactory.getPreferences();
        LanbeBexUtility.changeLanguage(mLanbeBexFactory, sharedPreferences.getString("language", null));
        // show the activity in full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_duty_slip);
        ButterKnife.bind(this);
        // Clears the window background, so only the layout's own backgrounds are drawn behind the
        // slip.
        getWindow().setBackgroundDrawable(null);
        LanbeBexLogger.getInstance().getLog().info("DutySlipActivity onCreate called");
        // Marks a slip as on screen from creation. onResume clears the mark again if nothing turns
        // out to be waiting.
        Constants.IS_DUTY_SLIP_SHOWING = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Each resume re-registers with the bus, reloads the stored slip and either flashes it or
     * closes the screen. The ACCEPT_DUTY_ALREADY_CALLED flag stops one instance from flashing
     * twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // register event bus
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        // Also called from onPause, so the same broadcast goes out when the prompt appears and
        // when it goes away.
        LanbeBexUtility.sendBroadCastToService(this);
        initializeProgressDialog();
        // check the status of duty
        try {
            mDutySlipInfoDao = ((LanbeBexFactory) getApplication()).getDutySlipInfoDao();
            // If several rows are stored, the loop leaves mDutySlip set to the last one in query
            // order. Only that row is shown and later deleted; the others stay in the table.
            List<DutySlipInfo> dutySlipList = mDutySlipInfoDao.queryForAll();
            if (dutySlipList != null && dutySlipList.size() > 0) {
                for (DutySlipInfo dutySlip : dutySlipList) {
                    LanbeBexLogger.getInstance().getLog().info("Duty Slip found in DB");
                    mDutySlip = dutySlip;
                }
            }
        } catch (SQLException exception) {
            // On a read failure mDutySlip keeps its earlier value, which is null on a fresh
            // instance, so the else branch below closes the screen.
            LanbeBexLogger.getInstance().getLog().info("Failed to read the saved duty slip from database. Exception:" + exception);
        }
        if (!ACCEPT_DUTY_ALREADY_CALLED && mDutySlip != null) {
            LanbeBexLogger.getInstance().getLog().info("DutySlipActivity get new call");
            LanbeBexLogger.getInstance().getLog().info("DutySlipActivity Preparing to flash the duty slip");
            // The flag is set after the slip is shown. Another resume of this instance then takes
            // the else branch and finishes instead of flashing again.
            showScreenDutySlip();
            ACCEPT_DUTY_ALREADY_CALLED = true;
            Constants.IS_DUTY_SLIP_SHOWING = true;
            // Records when the slip was put on screen, in epoch milliseconds, for code elsewhere
            // that reads Constants.
            Constants.LAST_DUTY_SLIP_SHOWN_TIME = System.currentTimeMillis();
        } else {
            LanbeBexLogger.getInstance().getLog().info("DutySlipActivity ACCEPT_DUTY_ALREADY_CALLED called");
            Constants.IS_DUTY_SLIP_SHOWING = false;
            finish();
        }
    }

    /**
     * A network callback can arrive after onPause has set the dialog to null, or after the window
     * has gone. Any exception from dismiss is therefore swallowed.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception e) {
            // Do Nothing
        }
    }

    /**
     * Rebuilds the dialog if onPause cleared it, then replaces its message. A failure to show,
     * such as on a closing window, is ignored.
     */
    private void showProgress(String message) {
        try {
            if (mProgressDialog == null) {
                initializeProgressDialog();
            }
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Shows arrived duty information to driver
     */
    public void showScreenDutySlip() {
        // Nothing is shown and no timer starts unless the slip has a non-empty number.
        LanbeBexLogger.getInstance().getLog().info("Duty Slip Screen");
        if (mDutySlip != null && mDutySlip.getDutySlipNumber() != null && mDutySlip.getDutySlipNumber().length() > 0) {
            LanbeBexLogger.getInstance().getLog().info("Duty Slip:" + mDutySlip);
            LanbeBexLogger.getInstance().getLog().info("Duty Slip Object is OK");
            // duty shown, delete it from offline storage
            try {
                // The slip is removed from storage as soon as it is displayed, so a later resume
                // will not show it again even if the driver never answers. A failed delete is
                // ignored.
                mDutySlipInfoDao.delete(mDutySlip);
            } catch (SQLException ignore) {
            }
            dutySlipNo.setText(mDutySlip.getDutySlipNumber());
            dutyType.setText(mDutySlip.getDutyDescription());
            pickUpDate.setText(mDutySlip.getDisplayPickupDate());
            pickUpTime.setText(mDutySlip.getDisplayPickupTime());
            dutyAddress.setText(mDutySlip.getPickupAddress());
            category.setText(mDutySlip.getCarCategory());
            // Time of day may be missing; it then shows as empty text instead of "null".
            pickUpDay.setText(mDutySlip.getTimeOfDay() == null ? "" : mDutySlip.getTimeOfDay());

            // Three layouts follow. AUTO_ALLOCATE shows accept and reject on yellow. REMINDER
            // shows the reminder buttons on pink and hides the accept/reject row. Any other tag,
            // including none, shows accept alone on white.
            String bidTag = mDutySlip.getBidTag();
            if(bidTag != null && "AUTO_ALLOCATE".equals(bidTag)) {
                LanbeBexLogger.getInstance().getLog().info("Auto Allocation duty found");
                acceptRejectLayout.setVisibility(View.VISIBLE);
                rejectButton.setVisibility(View.VISIBLE);
                reminderLayout.setVisibility(View.GONE);
                dutyDetailLayout.setBackgroundColor(Color.YELLOW);
            } else if(bidTag != null && "REMINDER".equals(bidTag)) {
                LanbeBexLogger.getInstance().getLog().info("Auto Allocation duty found");
                reminderLayout.setVisibility(View.VISIBLE);
                // PP and DS relabel the reaching-on-time button. Any other tag keeps the label
                // from the layout.
                switch (mDutySlip.getReminderTag()) {
                    case "PP":
                        reachingOnTimeBtn.setText("Waiting for Passenger");
                        break;
                    case "DS":
                        reachingOnTimeBtn.setText("Reaching on Time");
                        break;
                }
                acceptRejectLayout.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);
                acceptButton.setText("OK");
                dutyDetailLayout.setBackgroundColor(Color.parseColor("#F5A9BC"));
            } else {
                LanbeBexLogger.getInstance().getLog().info("Manual Duty found");
                rejectButton.setVisibility(View.GONE);
                reminderLayout.setVisibility(View.GONE);
                acceptRejectLayout.setVisibility(View.VISIBLE);
                dutyDetailLayout.setBackgroundColor(Color.WHITE);
            }
            // Cancels any earlier timer first, so two countdowns never run at once.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            LanbeBexLogger.getInstance().getLog().info("Count timer created");

            // A timeToFlash of 0 or less keeps the current TIME_TO_FLASH. For example, 20 gives 20
            // * 1000 = 20000 ms, which is 20 ticks.
            if (mDutySlip.getTimeToFlash() > 0) {
                TIME_TO_FLASH = mDutySlip.getTimeToFlash() * 1000;
            }
            // Ticks every 1000 ms, so the sound plays and the seconds label updates once per
            // second.
            mCountDownTimer = new CountDownTimer(TIME_TO_FLASH, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 29500 ms left shows "29".
                    timeLeft.setText("" + millisUntilFinished / 1000);
                    LanbeBexUtility.playSound(DutySlipActivity.this, R.raw.notify_sound);
                }

                // Runs when the driver has not answered in time. It records "No Action", stops the
                // sound, clears both flags and closes; the slip was already deleted when shown.
                public void onFinish() {
                    try {
                        LanbeBexLogger.getInstance().getLog().info("Count timer got finished");
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                            mCountDownTimer = null;
                        }
                        // Track no action
                        LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplication();
                        lanbeBexFactory.trackEvent("Notification", "No Action", "Duty Slip");
                    } catch (Exception e) {
                        LanbeBexLogger.getInstance().getLog().info("DutySlipActivity: onFinish Exception: " + e);
                    }
                    stopRingtone();
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    Constants.IS_DUTY_SLIP_SHOWING = false;
                    finish();
                }
            }.start();
        }
    }

    /**
     * Sets the ring stream to its maximum level, builds the ringtone
     * once from a packaged resource, and starts it only if it is not already playing. Errors are
     * logged and otherwise ignored.
     */
    private void playNotifySound() {
        LanbeBexLogger.getInstance().getLog().info("Playing Sound");
        try {
            if (mRingtone == null) {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audio != null) {
                    audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                }
                Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/2131755012");
                mRingtone = RingtoneManager.getRingtone(this.getApplicationContext(), soundUri);
            }
            if (!mRingtone.isPlaying()) {
                mRingtone.play();
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("DutySlipActivity: playNotifySound Exception: " + e);
        }
    }

    /**
     * Records the tap, then rejectDuty asks for confirmation before anything is sent.
     */
    @OnClick(R.id.rejectButton)
    public void rejectDutyEvent() {
        LanbeBexLogger.getInstance().getLog().info("Reject Bid Clicked");
        LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplication();
        lanbeBexFactory.trackEvent("Notification", "Reject", "Duty Slip");
        rejectDuty();
    }

    /**
     * Only AUTO_ALLOCATE slips need confirmation; every other slip is accepted at once. Both paths
     * send the duty type "Bid".
     */
    @OnClick(R.id.acceptButton)
    public void acceptDutyEvent() {
        LanbeBexLogger.getInstance().getLog().info("Accept Button Clicked");
        if(mDutySlip.getBidTag() != null && "AUTO_ALLOCATE".equals(mDutySlip.getBidTag())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DutySlipActivity.this);
            builder.setMessage(R.string.accept_duty_confirm).setCancelable(true);
            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info("Accept Duty Yes confirmation clicked");
                    mLanbeBexFactory.trackEvent("Duty Notification", "Accept Action", "Positive");
                    acceptDuty("Bid");
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mLanbeBexFactory.trackEvent("Duty Notification", "Accept Action", "Negative");
                }
            });

            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog alert = builder.create();
            // Showing a dialog on an activity that is finishing can fail, so the dialog is skipped
            // in that case.
            if (!isFinishing()) {
                //show dialog
                alert.show();
            }
        } else {
            acceptDuty("Bid");
        }
    }

    /**
     * Asks the driver to confirm the reminder action, with a question chosen by the reminder tag;
     * unknown tags get the DS wording. On confirmation it sends an acknowledgement with the
     * action's label and a delay of 0.
     */
    @OnClick(R.id.reachingOnTimeBtn)
    public void reachingOnTime(){
        String reminderTag;
        AlertDialog.Builder builder = new AlertDialog.Builder(DutySlipActivity.this);

        switch (mDutySlip.getReminderTag()) {
            case "PP":
                reminderTag = "Are you sure that you are waiting for passenger?";
                builder.setMessage(reminderTag).setCancelable(true);
                break;
            case "DS":
                reminderTag = "Are you sure that you are reaching on time?";
                builder.setMessage(reminderTag).setCancelable(true);
                break;
            default:
                reminderTag = "Are you sure that you are reaching on time?";
                builder.setMessage(reminderTag).setCancelable(true);
                break;
        }

        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                LanbeBexLogger.getInstance().getLog().info("reachingOnTime Yes confirmation clicked");
                String gettingDelayed;
                try{
                    RequestBody body = null;

                    // Only DS and PP produce a request body. Any other tag leaves the JSON and
                    // body null, and the call is still made.
                    switch (mDutySlip.getReminderTag()) {
                        case "DS":
                            gettingDelayed = getJSON(mDutySlip.getReminderTag(), "Reaching on Time",0);
                            break;
                        case "PP":
                            gettingDelayed = getJSON(mDutySlip.getReminderTag(), "Waiting for Passenger",0);
                            break;
                        default:
                            gettingDelayed = null;
                    }

                    LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplication();

                    // The JSON text from getJSON is sent as the raw request body under the
                    // form-urlencoded content type.
                    if (gettingDelayed != null) {
                        body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                                gettingDelayed);
                    }

                    RestApi apiService =
                            lanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);

                    // Both callbacks dismiss this progress dialog before doing anything else.
                    showProgress("Sending acknowledgement...");

                    apiService.sendReminderAcknowledgement(body).enqueue(new Callback<AcknowledgeMessage>() {
                        @Override
                        public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                            dismissProgress();
                            if (mEventBus != null && mEventBus.isRegistered(DutySlipActivity.this)) {
                                if (response != null && response.body() != null) {
                                    mEventBus.post(response.body());
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                    try {
                                        mLanbeBexFactory.trackEvent("API Error", "AcknowledgeDutyReminder", getString(R.string.server_unreachable));
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                            dismissProgress();
                            LanbeBexLogger.getInstance().getLog().info("DutySlipActivity::Not internet available::");
                            Toast.makeText(DutySlipActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                            try {
                                mLanbeBexFactory.trackEvent("API Error", "AcknowledgeDutyReminder", t.getMessage());
                            } catch (Exception ignore) {
                            }
                            finish();
                        }
                    });
                }catch(Exception ex){
                    LanbeBexLogger.getInstance().getLog().info("DutySlipActivity::gettingDelayed::Exception::"+ex);
                    Toast.makeText(DutySlipActivity.this, "Unable to send acknowledgement", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        if (!isFinishing()) {
            //show dialog
            alert.show();
        }
    }

    /**
     * Opens the reason dialog in delay mode, with the pickup-time buttons visible.
     */
    @OnClick(R.id.gettingDelayedBtn)
    public void gettingDelayed(){

        postReminder(mDutySlip.getReminderTag(), "getting_delayed");
    }

    /**
     * Relabels the first three children of the group, so the layout must have at least three
     * RadioButtons in that order. The chosen label becomes part of the text sent to the server.
     */
    private void reminderOptionForNotGoing(RadioGroup radioGroup){
        RadioButton opt1 =(RadioButton)radioGroup.getChildAt(0);
        opt1.setText("Vehicle Issue");
        RadioButton opt2 =(RadioButton)radioGroup.getChildAt(1);
        opt2.setText("Previous duty extended");
        RadioButton opt3 =(RadioButton)radioGroup.getChildAt(2);
        opt3.setText("Personal/Not Interested");
    }

    /**
     * Same layout contract as reminderOptionForNotGoing, with delay reasons instead.
     */
    private void reminderOptionForGettingDelayed(RadioGroup radioGroup){
        RadioButton opt1 =(RadioButton)radioGroup.getChildAt(0);
        opt1.setText("Heavy Traffic");
        RadioButton opt2 =(RadioButton)radioGroup.getChildAt(1);
        opt2.setText("Vehicle issue");
        RadioButton opt3 =(RadioButton)radioGroup.getChildAt(2);
        opt3.setText("Previous duty extended");
    }

    /**
     * Builds the acknowledgement body: booking id, reminder tag, chosen option, the driver's
     * coordinates from getLocation and the delay. For example, a 20-minute delay for heavy traffic
     * gives ReminderAckOption "Getting Delayed-Heavy Traffic" and DelayInMins 20. Returns null on
     * JSONException. A null location is not handled here; the resulting exception reaches the
     * caller's catch.
     */
    private String getJSON(String reminderTag, String option, int delayInMinute){
        try {
            JSONObject object = new JSONObject();
            object.put("BookingId", mDutySlip.getDutySlipNumber());
            object.put("ReminderType", reminderTag);
            object.put("ReminderAckOption", option);
            object.put("DriverLocationLat", getLocation().getLatitude());
            object.put("DriverLocationLng", getLocation().getLongitude());
            object.put("DelayInMins", delayInMinute);
            LanbeBexLogger.getInstance().getLog().info("JSONObject::"+object);
            return String.valueOf(object);
        } catch (JSONException je) {
            LanbeBexLogger.getInstance().getLog().info("JSONObject::Null");
            return null;
        }
    }

    /**
     * Opens the reason dialog with the time buttons hidden; the delay is forced to 0 on submit.
     */
    @OnClick(R.id.notGoingBtn)
    public void notGoing(){
        postReminder(mDutySlip.getReminderTag(), "not_going");
    }

    /**
     * sourceTime is a count of epoch seconds as decimal text. It is read in UTC, shifted by the
     * given minutes and formatted as HH:mm. For example, "3600" plus 10 gives "01:10". Text that
     * is not a number throws NumberFormatException.
     */
    private String convertDate(String sourceTime, int timeInMinuteToAdd) {
        Long timeInSecond = Long.valueOf(sourceTime);
        DateTime dateTime = new DateTime(timeInSecond * 1000L, DateTimeZone.UTC);
        LanbeBexLogger.getInstance().getLog().info("Date::"+dateTime);
        return dateTime.plusMinutes(timeInMinuteToAdd).toString("HH:mm");
    }

    /**
     * Builds the reason dialog from reminder_message: a radio group of reasons, three delay
     * buttons labelled pickup time plus 10, 20 and 30 minutes, and a submit button. Submit sends
     * the chosen reason and delay as a reminder acknowledgement.
     */
    private void postReminder(String reminderTag, String option){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DutySlipActivity.this);
        alertDialog.setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, the dialog is still created below, but with no content.
        if (inflater != null) {
            View layout = inflater.inflate(R.layout.reminder_message, null);
            alertDialog.setView(layout);
            RadioGroup radioGroup = layout.findViewById(R.id.radioGroup);
            TextView tvTitle = layout.findViewById(R.id.title);
            LinearLayout timeLayout = layout.findViewById(R.id.timeLayout);
            TextView tvTimeTitle =layout.findViewById(R.id.timeTitle);

            // The delay row appears only for getting_delayed; not_going hides it.
            switch (option){
                case "not_going":
                    timeLayout.setVisibility(View.GONE);
                    tvTimeTitle.setVisibility(View.GONE);
                    break;
                case "getting_delayed":
                    timeLayout.setVisibility(View.VISIBLE);
                    tvTimeTitle.setVisibility(View.VISIBLE);
                    break;
            }
            Button btn1 = layout.findViewById(R.id.btn1);
            Button btn2 = layout.findViewById(R.id.btn2);
            Button btn3 = layout.findViewById(R.id.btn3);

            String pickupTime = mDutySlip.getPickupDateTime();
            // A one-element array lets the anonymous click listeners change the chosen delay,
            // because captured locals must be effectively final.
            final int[] delayInMins = {0};

            // With a pickup time, the 10-minute button starts highlighted and selected. Without
            // one, the buttons keep their layout labels and the delay stays 0 unless a button is
            // tapped. For example, pickup "3600" labels them 01:10, 01:20 and 01:30.
            if(pickupTime !=null){
                btn1.setText(String.format("%s", convertDate(pickupTime, 10)));
                btn2.setText(String.format("%s", convertDate(pickupTime, 20)));
                btn3.setText(String.format("%s", convertDate(pickupTime, 30)));
                btn1.setBackgroundColor(getResources().getColor(R.color.half_black));
                delayInMins[0] = 10;
            }

            switch (option){
                case "not_going":
                    reminderOptionForNotGoing(radioGroup);
                    tvTitle.setText("Select reason for not going");
                    break;
                case "getting_delayed":
                    reminderOptionForGettingDelayed(radioGroup);
                    tvTitle.setText("Select reason for getting delayed");
                    break;
                default:
                    reminderOptionForNotGoing(radioGroup);
                    break;
            }

            // Each time button highlights itself, clears the other two and stores its delay, so
            // exactly one delay is marked at a time.
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn1.setBackgroundColor(getResources().getColor(R.color.half_black));
                    btn2.setBackgroundColor(getResources().getColor(R.color.white));
                    btn3.setBackgroundColor(getResources().getColor(R.color.white));
                    delayInMins[0] =10;
                }
            });

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn1.setBackgroundColor(getResources().getColor(R.color.white));
                    btn2.setBackgroundColor(getResources().getColor(R.color.half_black));
                    btn3.setBackgroundColor(getResources().getColor(R.color.white));
                    delayInMins[0] =20;
                }
            });

            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn1.setBackgroundColor(getResources().getColor(R.color.white));
                    btn2.setBackgroundColor(getResources().getColor(R.color.white));
                    btn3.setBackgroundColor(getResources().getColor(R.color.half_black));
                    delayInMins[0] =30;
                }
            });

            Button btnSubmit = layout.findViewById(R.id.submitBtn);

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 means no reason is checked. The driver is prompted and the dialog stays
                    // open.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    if(selectedId == -1){
                        Toast.makeText(DutySlipActivity.this, "Please select one of the option", Toast.LENGTH_LONG).show();
                    } else{
                        RadioButton radioButton = layout.findViewById(selectedId);
                        String selectedText = String.valueOf(radioButton.getText());

                        if (selectedText.length()>0){
                            try {
                                String switchTag = option;
                                // Prefixes the reason with the action. Not going resets the delay
                                // to 0 even if a time button was tapped earlier.
                                switch (switchTag){
                                    case "getting_delayed":
                                        selectedText = "Getting Delayed-"+selectedText;
                                        break;
                                    case "not_going":
                                        selectedText = "Not Going-"+selectedText;
                                        delayInMins[0] = 0;
                                        break;
                                }

                                String reminderJSON = getJSON(reminderTag, selectedText, delayInMins[0]);

                                LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplication();
                                RequestBody body = null;
                                if (reminderJSON != null) {
                                    body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                                            reminderJSON);
                                }
                                RestApi apiService =
                                        lanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
                                // dialog is the field assigned after create below; it is always
                                // set before submit can be tapped.
                                dialog.dismiss();
                                showProgress("Sending acknowledgement...");

                                // Handles the reply the same way as the reaching-on-time
                                // acknowledgement: post the body, warn on an empty reply, and
                                // close on transport failure.
                                apiService.sendReminderAcknowledgement(body).enqueue(new Callback<AcknowledgeMessage>() {
                                    @Override
                                    public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                                        dismissProgress();
                                        if (mEventBus != null && mEventBus.isRegistered(DutySlipActivity.this)) {
                                            if (response != null && response.body() != null) {
                                                mEventBus.post(response.body());
                                            } else {
                                                Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                                try {
                                                    mLanbeBexFactory.trackEvent("API Error", "AcknowledgeDutyReminder", getString(R.string.server_unreachable));
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                                        dismissProgress();
                                        LanbeBexLogger.getInstance().getLog().info("DutySlipActivity::Not internet available::");
                                        Toast.makeText(DutySlipActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                        try {
                                            mLanbeBexFactory.trackEvent("API Error", "AcknowledgeDutyReminder", t.getMessage());
                                        } catch (Exception ignore) {
                                        }
                                        finish();
                                    }
                                });
                            }catch(Exception ex){
                                LanbeBexLogger.getInstance().getLog().info("DutySlipActivity::gettingDelayed::Exception::"+ex);
                                Toast.makeText(DutySlipActivity.this, "Unable to send acknowledgement", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });
        }

        // Cancelable by back press or by touching outside. Either way nothing is sent, and the
        // slip screen stays up until the timer ends.
        dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        if (!isFinishing()) {
            //show dialog
            dialog.show();
        }
    }

    /**
     * Creates the dialog only once and makes it non-cancelable, so the driver cannot dismiss it
     * while a request is in flight.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Stops the timer and sound first, so the countdown cannot close the activity while the
     * request runs. The request uses the slip number, the stored car_id and car_status (empty when
     * unset), 0 and the given duty type.
     */
    private void acceptDuty(final String dutyType) {
        LanbeBexLogger.getInstance().getLog().info("Accepting Duty");
        if (mCountDownTimer != null) {
            //stop sound & timer
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            stopRingtone();
        }
        String requestData = RequestApiUtility.getJsonRequestForAcceptDutySlip(mDutySlip.getDutySlipNumber(), mLanbeBexFactory.getPreferences().getString("car_id", ""), mLanbeBexFactory.getPreferences().getString("car_status", ""), 0, dutyType);
        Log.d("Accepted duty", "acceptDuty: " + requestData);
        // If no request data is produced, nothing is sent and no progress is shown.
        if (requestData != null) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    requestData);
            Call<DutySlipActionResponseModel> call = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).acceptDutySlip(body);
            LanbeBexLogger.getInstance().getLog().info("Duty Event: Accept");
            showProgress(getString(R.string.accepting_duty));
            call.enqueue(new Callback<DutySlipActionResponseModel>() {
                @Override
                public void onResponse(Call<DutySlipActionResponseModel> call, Response<DutySlipActionResponseModel> response) {
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    dismissProgress();
                    if (mEventBus != null && mEventBus.isRegistered(DutySlipActivity.this)) {
                        TypeOfEvent event = new TypeOfEvent();
                        event.setEventType(EVENT_ACCEPT);
                        event.setDutyType(dutyType);
                        if (response != null && response.body() != null) {
                            LanbeBexLogger.getInstance().getLog().info("DutySlipActivity::acceptDutySlip::" + response);
                            event.setDutySlipActionResponseModel(response.body());
                            mEventBus.post(event);
                        } else {
                            showDialogForRetry(event);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DutySlipActionResponseModel> call, Throwable t) {
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    dismissProgress();
                    try {
                        mLanbeBexFactory.trackEvent("API Error", "AcceptDutySlip", t.getMessage());
                    } catch (Exception ignore) {
                    }
                    TypeOfEvent event = new TypeOfEvent();
                    event.setEventType(EVENT_ACCEPT);
                    event.setDutyType(dutyType);
                    showDialogForRetry(event);
                }
            });
        }
    }

    /**
     * Stops ringtone.
     */
    private void stopRingtone() {
        LanbeBexLogger.getInstance().getLog().info("Stopping sound");
        try {
            // Stops only a ringtone that exists and is currently playing; errors are logged.
            if (mRingtone != null && mRingtone.isPlaying()) {
                mRingtone.stop();
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("DutySlipActivity : Stop Ringtone Exception: " + e);
        }
    }

    /**
     * Reads the slip number and car preferences when the dialog is built, so confirmation sends
     * those values. The countdown keeps running while the dialog is open; if it ends first, the
     * activity closes.
     */
    private void rejectDuty() {
        LanbeBexLogger.getInstance().getLog().info("Rejecting duty");
        if (mDutySlip != null) {
            final String dutySlipId = mDutySlip.getDutySlipNumber();
            final String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
            final String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
            AlertDialog.Builder builder = new AlertDialog.Builder(DutySlipActivity.this);
            builder.setMessage(R.string.bid_reject_sure).setCancelable(true);
            builder.setPositiveButton(R.string.reject, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info("Reject Duty Yes confirmation clicked");
                    try {
                        mLanbeBexFactory.trackEvent("Duty Notification", "Reject Action", "Positive");
                    } catch (Exception ignore) {
                    }
                    // Rejects always send the duty type "Bid", 0 and a null last argument.
                    String requestData = RequestApiUtility.getJsonRequestForRejectDutySlip(dutySlipId, carId, carStatus, 0, "Bid", null);
                    if (requestData != null) {
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                                requestData);
                        Call<DutySlipActionResponseModel> call = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).rejectDutySlip(body);
                        LanbeBexLogger.getInstance().getLog().info("Duty Event: Reject");
                        showProgress(getString(R.string.rejecting_duty));
                        call.enqueue(new Callback<DutySlipActionResponseModel>() {
                            @Override
                            public void onResponse(Call<DutySlipActionResponseModel> call, Response<DutySlipActionResponseModel> response) {
                                ACCEPT_DUTY_ALREADY_CALLED = false;
                                dismissProgress();
                                if (mEventBus != null && mEventBus.isRegistered(DutySlipActivity.this)) {
                                    TypeOfEvent event = new TypeOfEvent();
                                    event.setEventType(EVENT_REJECT);
                                    event.setDutyType("Bid");
                                    if (response != null && response.body() != null) {
                                        LanbeBexLogger.getInstance().getLog().info("DutySlipActivity::rejectDutySlip::" + response);
                                        event.setDutySlipActionResponseModel(response.body());
                                        mEventBus.post(event);
                                    } else {
                                        showDialogForRetry(event);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DutySlipActionResponseModel> call, Throwable t) {
                                ACCEPT_DUTY_ALREADY_CALLED = false;
                                dismissProgress();
                                try {
                                    mLanbeBexFactory.trackEvent("API Error", "RejectDutySlip", t.getMessage());
                                } catch (Exception ignore) {
                                }
                            }
                        });
                    }
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        mLanbeBexFactory.trackEvent("Duty Notification", "Reject Action", "Negative");
                    } catch (Exception ignore) {
                    }
                }
            });

            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog alert = builder.create();
            if (!isFinishing()) {
                //show dialog
                alert.show();
            }
        }
    }

    /**
     * Offers to repeat the action behind the event. Accept resends with the stored duty type;
     * reject reopens the confirmation dialog. There is no negative button, so only back or an
     * outside touch closes it. Failures to build or show the dialog are logged.
     */
    private void showDialogForRetry(final TypeOfEvent event) {
        try {
            LanbeBexLogger.getInstance().getLog().info("DutySlipActivity showDialogForRetry gets called");
            AlertDialog.Builder builder = new AlertDialog.Builder(DutySlipActivity.this);
            builder.setMessage(getString(R.string.server_unreachable)).setCancelable(true);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    LanbeBexLogger.getInstance().getLog().info("Retry clicked");
                    switch (event.getEventType()) {
                        case EVENT_ACCEPT:
                            acceptDuty(event.getDutyType());
                            break;
                        case EVENT_REJECT:
                            rejectDuty();
                            break;
                    }
                }
            });
            AlertDialog alert = builder.create();
            if (!isFinishing()) {
                //show dialog
                alert.show();
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Due to mobile is in locked state. Retry dialog box failed to create");
        }
    }

    /**
     * Does not call super, so the back key cannot close the prompt; the driver must answer or let
     * the timer run out.
     */
    @Override
    public void onBackPressed() {
        LanbeBexLogger.getInstance().getLog().info("DutySlipActivity onBackPressed gets called");
    }

    /**
     * Any interruption ends the prompt: timer, sound and progress are stopped, flags are cleared,
     * the bus is unregistered and the activity finishes. Callbacks still pending then find the
     * activity unregistered and post nothing. The slip was already deleted when shown, so it does
     * not come back.
     */
    @Override
    protected void onPause() {
        LanbeBexLogger.getInstance().getLog().info("DutySlipActivity onPause gets called");
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            stopRingtone();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        ACCEPT_DUTY_ALREADY_CALLED = false;
        Constants.IS_DUTY_SLIP_SHOWING = false;
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        LanbeBexUtility.sendBroadCastToService(this);
        super.onPause();
        finish();
    }

    /**
     * Uses the coordinates cached in cor_lat/cor_lang when cor_time, in epoch seconds, is within
     * two minutes of now. Otherwise it asks the location service for the last GPS fix, then the
     * last network fix. Returns null when permission is missing or no fix exists.
     */
    public Location getLocation() {
        LanbeBexFactory lanbeBexFactory = ((LanbeBexFactory) this.getApplication());
        SharedPreferences sharedPreferences = lanbeBexFactory.getPreferences();
        Location location = null;
        String latString = sharedPreferences.getString("cor_lat", null);
        String langString = sharedPreferences.getString("cor_lang", null);
        long timeSaved = sharedPreferences.getLong("cor_time", 0);
        long timestamp = System.currentTimeMillis() / 1000;
        long timeDiff = timestamp - timeSaved;
        // The difference is made positive and truncated to whole minutes. A saving 119 s away
        // gives 1 and uses the cache; 120 s gives 2 and falls through to the location service.
        long minutes = TimeUnit.SECONDS.toMinutes(Math.abs(timeDiff));
        if (latString != null && langString != null && timeSaved != 0 && minutes < 2) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(latString));
            location.setLongitude(Double.parseDouble(langString));
        } else {
            LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The permission request is asynchronous, so this call returns null, and the
                // caller's request fails to build this time.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                return null;
            }
            if (lm != null) {
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && lm != null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        return location;
    }

    /**
     * The request code is ignored. Any result other than exactly one granted permission shows a
     * denial toast, and nothing is retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEvent(AcknowledgeMessage response)
    {
        // A failure message counts only when it is non-null and not the literal text "null".
        // Either branch closes the screen after its toast.
        if(response.getFailureMessage() !=null && !"null".equals(response.getFailureMessage())){
            LanbeBexLogger.getInstance().getLog().info("DutySlipActivity::errorMessage::" + response.getFailureMessage());
            Toast.makeText(this, response.getFailureMessage()+"", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            try {
                LanbeBexLogger.getInstance().getLog().info("DutySlipActivity::reminder alert success");
                Toast.makeText(this, "Server acknowledged the response.", Toast.LENGTH_LONG).show();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method is called when post called by rest api
     * It catches the response
     */
    @Subscribe
    public void onEvent(TypeOfEvent event) {
        // A null response model means the call produced no usable reply, and the retry dialog is
        // offered. Otherwise the slip is removed from storage on success, the server's message is
        // shown on failure, and the screen closes.
        if (event != null) {
            switch (event.getEventType()) {
                case EVENT_ACCEPT:
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    stopRingtone();
                    if (event.getDutySlipActionResponseModel() == null) {
                        showDialogForRetry(event);
                    } else {
                        DutySlipActionResponseModel response = event.getDutySlipActionResponseModel();
                        if (response.isSuccess()) {
                            Toast.makeText(this, R.string.accept_duty_ack_fine, Toast.LENGTH_LONG).show();
                            // duty synced, delete it from offline storage
                            try {
                                // Repeats the delete already done when the slip was shown; both
                                // references are checked because onDestroy can clear them.
                                if (mDutySlipInfoDao != null && mDutySlip != null) {
                                    mDutySlipInfoDao.delete(mDutySlip);
                                }
                            } catch (SQLException ignore) {
                            }
                            finish();
                        } else {
                            if (response.getFailureMessage() != null) {
                                Toast.makeText(this, response.getFailureMessage(), Toast.LENGTH_LONG).show();
                            }
                            finish();
                        }
                    }
                    Constants.IS_DUTY_SLIP_SHOWING = false;
                    break;
                case EVENT_REJECT:
                    ACCEPT_DUTY_ALREADY_CALLED = false;
                    stopRingtone();
                    if (event.getDutySlipActionResponseModel() == null) {
                        showDialogForRetry(event);
                    } else {
                        DutySlipActionResponseModel response = event.getDutySlipActionResponseModel();
                        if (response.isSuccess()) {
                            Toast.makeText(this, R.string.reject_duty_confirm, Toast.LENGTH_LONG).show();
                            // duty synced, delete it from offline storage
                            try {
                                if (mDutySlipInfoDao != null && mDutySlip != null) {
                                    mDutySlipInfoDao.delete(mDutySlip);
                                }
                            } catch (SQLException ignore) {
                            }
                            finish();
                        } else {
                            // Reject falls back to a generic message when the server gives none;
                            // accept shows nothing in that case.
                            if (response.getFailureMessage() != null) {
                                Toast.makeText(this, response.getFailureMessage(), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(this, R.string.unable_bid_reject, Toast.LENGTH_LONG).show();
                            }
                            finish();
                        }
                    }
                    Constants.IS_DUTY_SLIP_SHOWING = false;
                    break;
            }
        }
    }

    /**
     * Carries one accept or reject result through the bus: the action kind (EVENT_ACCEPT or
     * EVENT_REJECT), the duty type needed to retry an accept, and the server's reply. A null reply
     * means the call must be retried.
     */
    class TypeOfEvent {
        private int eventType;
        private String dutyType;
        private DutySlipActionResponseModel mDutySlipActionResponseModel;

        int getEventType() {
            return eventType;
        }

        String getDutyType() {
            return dutyType;
        }

        void setEventType(int eventType) {
            this.eventType = eventType;
        }

        void setDutyType(String dutyType) {
            this.dutyType = dutyType;
        }

        DutySlipActionResponseModel getDutySlipActionResponseModel() {
            return mDutySlipActionResponseModel;
        }

        void setDutySlipActionResponseModel(DutySlipActionResponseModel dutySlipActionResponseModel) {
            this.mDutySlipActionResponseModel = dutySlipActionResponseModel;
        }
    }
}
