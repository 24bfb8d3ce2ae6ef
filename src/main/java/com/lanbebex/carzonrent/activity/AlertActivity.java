/*
 * Shows a pushed alert message, delivered in the intent extras, as a dialog while the device
 * vibrates and a notification sound repeats for about five seconds. The dialog's buttons depend on
 * the "alert_type" extra. With no type, the message is added to a rolling history of five in
 * shared preferences. "Incentive" fetches cab information, "Upcoming Duty" opens the future-duty
 * screen, and "Upload Logs" asks the server to acknowledge the message. Each shown message and
 * each confirmation is saved as a JSON notification row through the application's DAO. Network
 * replies go through the default EventBus to the two onEvent handlers, which only receive them
 * between onResume and onPause.
 */
package com.lanbebex.carzonrent.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.NotificationModel;
import com.lanbebex.carzonrent.service.LanbeBexLocationService;
import com.lanbebex.carzonrent.service.LanbeBexService;
import com.lanbebex.carzonrent.service.intentservice.UploadLogService;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.j256.ormlite.dao.Dao;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity's whole lifetime is one alert. It is built in onCreate, answered by a button or a
 * cancel, and ended by finish() from a handler or an EventBus subscriber.
 */
public class AlertActivity extends AppCompatActivity {
    /**
     * Taken from EventBus.getDefault() in onResume and nulled in onDestroy. The Retrofit callbacks
     * test it together with isRegistered, so replies that arrive while the activity is paused are
     * dropped.
     */
    private EventBus mEventBus;

    /**
     * The Application object, cast in onCreate. It supplies the preferences, DAOs, Retrofit
     * clients and event tracking for every method here.
     */
    private LanbeBexFactory mLanbeBexFactory;

    /**
     * Created lazily and shared by the Incentive and Upload Logs flows, each of which sets its own
     * message text before showing it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Kept after onCreate so onEvent(AcknowledgeMessage) can read the "for_vendor" flag later.
     */
    private Bundle mBundle;

    /**
     * Built on the first timer tick by playGenericSound. The timer, the buttons and the cancel
     * listeners all stop it, and they may run before it exists.
     */
    private Ringtone mRingtone;

    /**
     * Requested with request code 102 when fine location is missing in addDistance.
     */
    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Callers also check for null first, so the dialog is built at most once per activity
     * instance. It cannot be dismissed by the user while a request runs.
     */
    private void initializeProgressDialog() {
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Starts the background service, using the foreground variant on Android O and later. It then
     * reads the extras and builds the dialog. A missing bundle leaves an empty activity, and a
     * missing "message" only records a "Not Displayed" event.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, LanbeBexService.class));
        } else {
            startService(new Intent(this, LanbeBexService.class));
        }
        mLanbeBexFactory = (LanbeBexFactory)getApplication();

        mBundle = getIntent().getExtras();
        if(mBundle != null){
            String message = mBundle.getString("message");
            final String alertType = mBundle.getString("alert_type");
            final String id = mBundle.getString("id");
            // Bundle.getBoolean returns false when the key is absent, so any alert not marked for
            // a vendor triggers the location update.
            if(!mBundle.getBoolean("for_vendor")){
                addDistance(mLanbeBexFactory);
            }
            LanbeBexLogger.getInstance().getLog().info("gcmMessage::"+message);
            LanbeBexLogger.getInstance().getLog().info("alertType::"+alertType);
            if(message != null){
                // A failure in event tracking is swallowed so it cannot stop the alert from being
                // shown.
                try {
                    mLanbeBexFactory.trackEvent("Alert Message", "GCM Message", "Received");
                }catch (Exception e){
                }
                // The 5000 ms vibration matches the 5000 ms timer below, whose onFinish cancels
                // it.
                final Vibrator finalVibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if(finalVibrate!=null){
                    finalVibrate.vibrate(5*1000);
                }
                // Ticks about once a second for five seconds. Each tick calls playGenericSound,
                // which only restarts the sound when it has stopped, so a short clip repeats until
                // onFinish.
                final CountDownTimer countDownTimer = new CountDownTimer(5*1000, 1000) {
                    @Override
                    public void onTick(long l) {
                        LanbeBexLogger.getInstance().getLog().info("Playing sound::GCM Message received");
                        playGenericSound();
                    }

                    @Override
                    public void onFinish() {
                        LanbeBexLogger.getInstance().getLog().info("Stopping sound::GCM Message received");
                        // Vibration is cancelled here only when the ringtone is still playing.
                        // Otherwise the 5000 ms vibration ends on its own.
                        if (mRingtone != null && mRingtone.isPlaying()) {
                            mRingtone.stop();
                            if (finalVibrate != null) {
                                finalVibrate.cancel();
                            }
                        }
                    }
                };
                countDownTimer.start();
                // An empty default is stored as-is in the notification JSON. The Retrofit calls
                // below replace an empty value with "0".
                final String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                final String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");

                AlertDialog.Builder builder = new AlertDialog.Builder(AlertActivity.this);
                builder.setTitle(R.string.lanbebex_notification);
                builder.setMessage(message);
                // A WINDOW_OPEN record is saved for every displayed message before the type
                // branches. The buttons add a USER_ACK record later, but plain cancels do not.
                sendGcmInfo(mLanbeBexFactory, id, carId, carStatus, "WINDOW_OPEN");
                // With no alert type the message is only stored and shown. The preference
                // "gcm_message" holds a JSON array of {id, message, date} objects, with dates
                // stored as millisecond strings.
                if(alertType == null) {
                    try {
                        // The dialog is built inside this try, so corrupt stored history or an
                        // unparsable date is logged at the catch and no dialog appears.
                        final JSONObject fcmObj = new JSONObject();
                        fcmObj.put("id", id);
                        fcmObj.put("message", message);
                        fcmObj.put("date", String.valueOf(System.currentTimeMillis()));
                        String gcmMessage = mLanbeBexFactory.getPreferences().getString("gcm_message", null);
                        if (gcmMessage == null) {
                            JSONArray array = new JSONArray();
                            array.put(fcmObj);
                            mLanbeBexFactory.getPreferences().edit().putString("gcm_message", String.valueOf(array)).apply();
                        } else {
                            JSONArray array = new JSONArray(gcmMessage);
                            // An empty array and one with one to four entries both simply gain the
                            // new object. Exactly five entries triggers replacement in place, so
                            // this code never grows the history past five.
                            if (array.length() == 0) {
                                array.put(fcmObj);
                            } else if (array.length() == 5) {
                                // Replace the oldest stored message
                                long minDate = Long.parseLong((String) array.optJSONObject(0).get("date"));
                                // Linear scan for the smallest date. For dates "100", "50", "300",
                                // "200" and "400", minDate ends at 50 with index 1, and that slot
                                // is overwritten.
                                int index = 0;
                                for (int i = 1; i < array.length(); i++) {
                                    if (minDate > Long.parseLong((String) array.optJSONObject(i).get("date"))) {
                                        minDate = Long.parseLong((String) array.optJSONObject(i).get("date"));
                                        index = i;
                                    }
                                }
                                JSONObject obj = array.optJSONObject(index);
                                obj.put("id", id);
                                obj.put("message", message);
                                obj.put("date", String.valueOf(System.currentTimeMillis()));
                                // put(index, obj) writes back the same object that was just
                                // changed, so the array keeps its length of five.
                                array.put(index, obj);
                            } else {
                                final JSONObject obj = new JSONObject();
                                obj.put("id", id);
                                obj.put("message", message);
                                obj.put("date", String.valueOf(System.currentTimeMillis()));
                                array.put(obj);
                            }
                            mLanbeBexFactory.getPreferences().edit().putString("gcm_message", String.valueOf(array)).apply();
                        }
                        // Not cancelable, so back and outside taps are ignored and only OK closes
                        // this variant.
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mLanbeBexFactory.trackEvent("Alert Message", "GCM:Alert:Action", "Positive");
                                // Each cleanup step has its own try. mRingtone is still null if OK
                                // is pressed before the first tick, and the NullPointerException
                                // from stop() must not skip the acknowledgement and finish that
                                // follow.
                                try {
                                    countDownTimer.cancel();
                                    if (finalVibrate != null) {
                                        finalVibrate.cancel();
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    mRingtone.stop();
                                } catch (Exception e) {
                                }
                                // Recorded only on OK. This variant makes no network call and ends
                                // straight after.
                                sendGcmInfo(mLanbeBexFactory, id, carId, carStatus, "USER_ACK");
                                finish();
                                Runtime.getRuntime().gc();
                            }
                        });
                        final AlertDialog alertDialog = builder.create();
                        if (!isFinishing()) {
                            alertDialog.show();
                        }
                    } catch (Exception e) {
                        LanbeBexLogger.getInstance().getLog().info("Alert message acknowledgment::Exception::ignored::"+e);
                    }
                }else if("Incentive".equals(alertType)){
                    // Cancelable, so back or an outside tap goes to the cancel listener. That
                    // listener stops the alert without a USER_ACK record.
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mLanbeBexFactory.trackEvent("Alert Message", "GCM:Alert:Action", "Positive");
                            LanbeBexLogger.getInstance().getLog().info("Fetching Incentive Summary");
                            try {
                                countDownTimer.cancel();
                                if (finalVibrate != null) {
                                    finalVibrate.cancel();
                                }
                            } catch (Exception e) {
                            }
                            try {
                                mRingtone.stop();
                            } catch (Exception e) {
                            }
                            sendGcmInfo(mLanbeBexFactory, id, carId, carStatus, "USER_ACK");
                            // Empty car values are sent as "0". For example, carId "" and
                            // carStatus "5" request ("0", "5").
                            final Call<String> incentiveSummary = mLanbeBexFactory.getRetrofitClientForString().create(RestApi.class)
                                    .getCabInformation("".equals(carId)?"0":carId, "".equals(carStatus)?"0":carStatus);
                            if(mProgressDialog == null)
                                initializeProgressDialog();
                            // The message is set on every show because the dialog is shared with
                            // the Upload Logs flow.
                            mProgressDialog.setMessage("Fetching Incentive Summary...");
                            if(!isFinishing()){
                                mProgressDialog.show();
                            }
                            // Asynchronous. A successful body is posted on the EventBus and
                            // handled by onEvent(String), which opens the duty report and
                            // finishes.
                            incentiveSummary.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    dismissProgress();
                                    // When the activity is not registered, the reply is discarded.
                                    // The progress dialog is still dismissed, and the activity
                                    // stays open.
                                    if(mEventBus != null && mEventBus.isRegistered(AlertActivity.this)){
                                        if(response != null && response.body() != null) {
                                            mEventBus.post(response.body());
                                            mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", "Success");
                                        } else {
                                            Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                            mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", getString(R.string.server_unreachable));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    dismissProgress();
                                    LanbeBexLogger.getInstance().getLog().info("UserProfile::Not internet available::");
                                    Toast.makeText(AlertActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                    mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", t.getMessage());
                                    // A transport failure ends the activity, unlike an empty
                                    // response, which leaves it open.
                                    finish();
                                    Runtime.getRuntime().gc();
                                }
                            });
                        }
                    });
                    // Runs on back press or outside tap, not on OK. It records "Cancel" while the
                    // other types record "Negative".
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            LanbeBexLogger.getInstance().getLog().info("Closing Alert activity");
                            mLanbeBexFactory.trackEvent("Alert Message", "GCM:Alert:Action", "Cancel");
                            try {
                                countDownTimer.cancel();
                                if (finalVibrate != null) {
                                    finalVibrate.cancel();
                                }
                            } catch (Exception e) {
                            }
                            try {
                                mRingtone.stop();
                            } catch (Exception e) {
                            }
                            finish();
                            Runtime.getRuntime().gc();
                        }
                    });
                    final AlertDialog alertDialog = builder.create();
                    // Lets a tap outside the dialog cancel it as well as the back key.
                    alertDialog.setCanceledOnTouchOutside(true);
                    if(!isFinishing()){
                        alertDialog.show();
                    }
                }else if("Upcoming Duty".equals(alertType)){
                    // Same structure as Incentive, but OK opens the future-duty screen directly
                    // with no network request.
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LanbeBexLogger.getInstance().getLog().info("Preparing to display upcoming duties");
                            mLanbeBexFactory.trackEvent("Alert Message", "GCM:Alert:Action", "Positive");
                            try {
                                countDownTimer.cancel();
                                if (finalVibrate != null) {
                                    finalVibrate.cancel();
                                }
                            } catch (Exception e) {
                            }
                            try {
                                mRingtone.stop();
                            } catch (Exception e) {
                            }
                            sendGcmInfo(mLanbeBexFactory, id, carId, carStatus, "USER_ACK");
                            // The new screen is started before finish() so it takes over once this
                            // alert closes.
                            startActivity(new Intent(AlertActivity.this, FutureDutyActivity.class));
                            finish();
                            Runtime.getRuntime().gc();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            LanbeBexLogger.getInstance().getLog().info("Closing Alert activity");
                            mLanbeBexFactory.trackEvent("Alert Message", "GCM:Alert:Action", "Negative");
                            try {
                                countDownTimer.cancel();
                                if (finalVibrate != null) {
                                    finalVibrate.cancel();
                                }
                            } catch (Exception e) {
                            }
                            try {
                                mRingtone.stop();
                            } catch (Exception e) {
                            }
                            finish();
                            Runtime.getRuntime().gc();
                        }
                    });
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    if(!isFinishing()){
                        alertDialog.show();
                    }
                }else if("Upload Logs".equals(alertType)){
                    // OK sends the message id with the car values to the acknowledge endpoint. The
                    // reply arrives as an AcknowledgeMessage through the EventBus at
                    // onEvent(AcknowledgeMessage).
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            mLanbeBexFactory.trackEvent("Alert Message", "GCM:Alert:Action", "Positive");
                            try {
                                countDownTimer.cancel();
                                if (finalVibrate != null) {
                                    finalVibrate.cancel();
                                }
                            } catch (Exception e) {
                            }
                            try {
                                mRingtone.stop();
                            } catch (Exception e) {
                            }
                            sendGcmInfo(mLanbeBexFactory, id, carId, carStatus, "USER_ACK");
                            // Uses the Gson client, so the body is parsed into AcknowledgeMessage
                            // rather than a raw string.
                            final Call<AcknowledgeMessage> acknowledgeMessage = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).getAcknowledgeMessage(id, "".equals(carId)?"0":carId, "".equals(carStatus)?"0":carStatus);
                            if(mProgressDialog == null)
                                initializeProgressDialog();
                            mProgressDialog.setMessage("Uploading logs");
                            mProgressDialog.show();
                            acknowledgeMessage.enqueue(new Callback<AcknowledgeMessage>() {
                                @Override
                                public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                                    dismissProgress();
                                    if(mEventBus != null && mEventBus.isRegistered(AlertActivity.this)){
                                        if(response != null && response.body() != null) {
                                            mEventBus.post(response.body());
                                        } else {
                                            Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                                            mLanbeBexFactory.trackEvent("API Error", "AcknowledgeMessage", getString(R.string.server_unreachable));
                                        }
                                    }
                                    // Closes the alert dialog after a response of any kind. The
                                    // activity itself closes only through the subscriber or
                                    // onFailure.
                                    if(dialog != null){
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                                    dismissProgress();
                                    LanbeBexLogger.getInstance().getLog().info("Alert Activity::Not internet available");
                                    Toast.makeText(AlertActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                    mLanbeBexFactory.trackEvent("API Error", "AcknowledgeMessage", t.getMessage());
                                    // As with Incentive, only a transport failure finishes here.
                                    finish();
                                    Runtime.getRuntime().gc();
                                }
                            });
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            LanbeBexLogger.getInstance().getLog().info("Closing Alert activity");
                            mLanbeBexFactory.trackEvent("Alert Message", "GCM:Alert:Action", "Negative");
                            try {
                                countDownTimer.cancel();
                                if (finalVibrate != null) {
                                    finalVibrate.cancel();
                                }
                            } catch (Exception e) {
                            }
                            try {
                                mRingtone.stop();
                            } catch (Exception e) {
                            }
                            finish();
                            Runtime.getRuntime().gc();
                        }
                    });
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    if(!isFinishing()){
                        alertDialog.show();
                    }
                }
            }else{
                mLanbeBexFactory.trackEvent("Alert Message", "GCM Message", "Not Displayed");
            }
        }
    }


    /**
     * Builds the acknowledgement JSON from the last location returned by
     * LanbeBexUtility.getLocation and the stored duty slip number, then inserts it as a
     * NotificationModel row. If no location is returned, the row is saved with a null JSON string.
     * All errors are printed and swallowed, so callers always continue.
     */
    private void sendGcmInfo(LanbeBexFactory mLanbeBexFactory, String id, String carId, String carStatus, final String acknowledgementType) {
        Location location = LanbeBexUtility.getLocation(mLanbeBexFactory, getClass().getName());
        SharedPreferences preferences = mLanbeBexFactory.getPreferences();
        String dutyNo = preferences.getString("cor_duty_slip", null);
        try {
            String gson = null;
            if(location != null) {
                gson = getJSON(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), dutyNo, acknowledgementType, id, carId, carStatus);
            }
            Dao<NotificationModel, Integer> notificationModelDao = mLanbeBexFactory.getNotificationDao();
            NotificationModel notificationModel = new NotificationModel();
            notificationModel.setJsonString(gson);
            // ORMLite's create returns the number of rows inserted, so a value above zero means
            // the row was written.
            int flag = notificationModelDao.create(notificationModel);
            if (flag > 0) {
                LanbeBexLogger.getInstance().getLog().info("AlertActivity::save notification::DB Update::Success");
            } else {
                LanbeBexLogger.getInstance().getLog().info("AlertActivity::save notification::DB Update::Failure");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first call it raises the ring stream to its maximum and loads the app's raw "notify"
     * sound as a Ringtone. Later calls reuse it and start it only when it is not already playing.
     * Failures are logged and swallowed.
     */
    private void playGenericSound() {
        LanbeBexLogger.getInstance().getLog().info("Playing Sound");
        try {
            if (mRingtone == null) {
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager != null) {
                    // The last argument 0 applies the new volume without showing any volume UI.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
                            mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                }
                Uri notifyUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notify);
                mRingtone = RingtoneManager.getRingtone(getApplicationContext(), notifyUri);
            }
            if (!mRingtone.isPlaying()) {
                mRingtone.play();
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("playGenericSound: playNotifySound Exception: " + e);
        }
    }

    /**
     * Exceptions are swallowed. A callback arriving after onDestroy finds mProgressDialog null,
     * and dismissing a dialog whose window is gone can also throw.
     */
    private void dismissProgress() {
        try{
            mProgressDialog.dismiss();
        }catch (Exception e){
        }
    }

    /**
     * Records a fresh location if at least three whole minutes have passed since
     * "cor_accepted_time". A value of 0 means the time is unset, and nothing is done.
     */
    private void addDistance(LanbeBexFactory mLanbeBexFactory){
        final SharedPreferences preferences = mLanbeBexFactory.getPreferences();
        long acceptedTime = preferences.getLong("cor_accepted_time", 0);
        if(acceptedTime !=0){
            // toMinutes truncates. 179999 ms gives 2 and is skipped, while 180000 ms gives 3 and
            // proceeds.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()-acceptedTime);
            if(minutes>=3) {
                LanbeBexLogger.getInstance().getLog().info("Sending Location from Activity");
                try {
                    final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Without fine location permission it asks for the permissions and returns. No
                    // location is saved on this pass, and the stored time is left unchanged.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AlertActivity.this, PERMISSIONS_LOCATION, 102);
                        return;
                    }
                    Location gpsLocation = null;
                    if (locationManager != null) {
                        gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    Location networkLocation = null;
                    if (locationManager != null) {
                        networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    final Location location;
                    // Location accuracy is a radius in metres, so the smaller value wins. GPS at 8
                    // m beats network at 40 m. When only one provider has a fix, that one is used.
                    if (gpsLocation != null && networkLocation != null) {
                        if (gpsLocation.getAccuracy() < networkLocation.getAccuracy()) {
                            location = gpsLocation;
                        } else {
                            location = networkLocation;
                        }
                    } else {
                        location = gpsLocation != null ? gpsLocation : networkLocation;
                    }
                    if (location != null) {
                        LanbeBexLogger.getInstance().getLog().info("location : (" + location.getLatitude() + " , " +
                                "" + location.getLongitude() + ")" +
                                " | accuracy:" + location.getAccuracy() + " | bearing: " + location.getBearing());
                        boolean isGpsAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
                        // Note the units: this key is written in seconds, while
                        // "cor_accepted_time" below is written in milliseconds.
                        mLanbeBexFactory.getPreferences().edit().putLong("cor_location_change_time", System.currentTimeMillis() / 1000).apply();
                        // Saved as a fix from this activity. The service method receives the
                        // preferences, the driver-location DAO and whether the device has GPS
                        // hardware.
                        LanbeBexLocationService.saveLocation(location, mLanbeBexFactory.getPreferences(), mLanbeBexFactory.getDriverLocationDao(), isGpsAvailable, false);
                        // Resetting the accepted time to now makes calls within the next three
                        // minutes skip the update.
                        mLanbeBexFactory.getPreferences().edit().putLong("cor_accepted_time", +System.currentTimeMillis()).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Arguments are positional: latitude, longitude, duty slip, acknowledgement type, message id,
     * car id and car status. Fewer than seven throws ArrayIndexOutOfBoundsException, which this
     * catch does not handle. org.json drops a key whose value is null, so a missing duty slip
     * simply leaves that field out.
     */
    private String getJSON(String... args){
        final JSONObject object = new JSONObject();
        try{
            object.put("CurrentLocationLat", args[0]);
            object.put("CurrentLocationLng", args[1]);
            object.put("CurrentActiveDutySlipNo", args[2]);
            object.put("AcknowledgementType", args[3]);
            object.put("MessageId", args[4]);
            object.put("CarId", args[5]);
            object.put("CarStatus", args[6]);
            LanbeBexLogger.getInstance().getLog().info("JSONObject::"+object);
        }catch (JSONException e){
            LanbeBexLogger.getInstance().getLog().info("JSONObject::Null");
        }
        // On a JSONException the fields added so far are still returned as a string.
        return String.valueOf(object);
    }

    /**
     * Drops references held by the activity. Dialogs and callbacks that run later find these
     * fields null, which the empty catch blocks absorb.
     */
    @Override
    protected void onDestroy() {
        mRingtone = null;
        mEventBus = null;
        mBundle = null;
        mProgressDialog = null;
        mLanbeBexFactory = null;
        PERMISSIONS_LOCATION = null;
        super.onDestroy();
    }

    /**
     * Registers for EventBus replies each time the activity comes to the front. Both Retrofit
     * callbacks rely on this registration, and it notifies the service as onPause also does.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mEventBus == null){
            mEventBus = EventBus.getDefault();
        }
        // The isRegistered check avoids registering this subscriber twice after repeated resumes.
        if(mEventBus != null && !mEventBus.isRegistered(this)){
            mEventBus.register(this);
        }
        LanbeBexUtility.sendBroadCastToService(AlertActivity.this);
    }

    @Override
    public void onPause() {
        // Unregistered while paused, so replies that arrive in the background are dropped by the
        // callbacks' isRegistered test.
        if(mEventBus != null){
            mEventBus.unregister(this);
        }
        LanbeBexUtility.sendBroadCastToService(AlertActivity.this);
        super.onPause();
    }

    /**
     * Handles the acknowledge reply from the Upload Logs flow. A failure message that is non-null
     * and not the literal text "null" is shown, and the activity closes. Anything else counts as
     * success.
     */
    @Subscribe
    public void onEvent(AcknowledgeMessage acknowledgeMessage){
        if(acknowledgeMessage.getFailureMessage() != null && !"null".equals(acknowledgeMessage.getFailureMessage())){
            Toast.makeText(AlertActivity.this, ""+acknowledgeMessage.getFailureMessage(), Toast.LENGTH_SHORT).show();
            finish();
            Runtime.getRuntime().gc();
        }else{
            LanbeBexLogger.getInstance().getLog().info("Alert message is acknowledged");
            Toast.makeText(AlertActivity.this, "Logs uploaded successfully", Toast.LENGTH_SHORT).show();
            mLanbeBexFactory.trackEvent("Alert Message", "Upload Logs:Response", "Success");
            // With the bundle missing, the activity stays open. Otherwise a driver alert only sets
            // "need_logs" for other code to act on, while a vendor alert starts UploadLogService
            // with the stored car id and status.
            if(mBundle != null) {
                if(!mBundle.getBoolean("for_vendor")) {
                    mLanbeBexFactory.getPreferences().edit().putBoolean("need_logs", true).apply();
                }
                else{
                    String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
                    String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
                    final Intent intent = new Intent(this, UploadLogService.class);
                    final Bundle bundle = new Bundle();
                    bundle.putString("car_id", carId);
                    bundle.putString("car_status", carStatus);
                    intent.putExtras(bundle);
                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                        startService(intent);
                    } else {
                        startService(intent);
                    }
                }
                finish();
                Runtime.getRuntime().gc();
            }
        }
    }

    /**
     * Handles the raw cab-information JSON from the Incentive flow. A usable "FailureMessage" is
     * shown as a toast. Otherwise the whole response is passed to DutyReportActivity under
     * "user_profile".
     */
    @Subscribe
    public void onEvent(String cabInfo){
        LanbeBexLogger.getInstance().getLog().info("JSON Response::"+cabInfo);
        try{
            JSONObject jsonObject = new JSONObject(cabInfo);
            // getString throws JSONException when the key is missing, as does unparsable text.
            // Both are caught below, so no screen opens and the activity still finishes.
            if(jsonObject.getString("FailureMessage") != null && !"null".equals(jsonObject.getString("FailureMessage"))){
                Toast.makeText(AlertActivity.this, ""+jsonObject.getString("FailureMessage"), Toast.LENGTH_SHORT).show();
            } else {
                mLanbeBexFactory.trackEvent("Alert Message", "Cab Information:Response", "Success");
                LanbeBexLogger.getInstance().getLog().info("Cab Info fetch success");
                final Intent intent = new Intent(AlertActivity.this, DutyReportActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putString("user_profile", cabInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Reached on every path, including the failure toast and parse errors, so each cab-info
        // reply ends this activity.
        finish();
        Runtime.getRuntime().gc();
    }
}
