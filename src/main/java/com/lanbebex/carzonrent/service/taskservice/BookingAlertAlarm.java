/*
 * Holds the parts of a booking alert worker: store the application object, fetch the driver's
 * accepted duties from the fleet API, and sound an alert when a pickup is close. doWork only calls
 * vibrate, which stores the application object in mLanbeBexFactory. callApi reads preferences
 * through that field, so it needs vibrate to have run first. callApi fills bookingAlarmRequest and
 * then calls APIResponse, which serializes it. The response handler plays the notify sound for the
 * first duty due within ten minutes.
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.RequestHandler.CustomVolley;
import com.lanbebex.carzonrent.RequestHandler.VolleyTaskListener;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.bookingalarm.BookingAlarmRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingAlertAlarm extends Worker {
    /**
     * Service root to which APIResponse appends the endpoint path.
     */
    private String BASE_URL = "https://api.fleet-service.example/LanbeBexApplication/Rentmeterrestapi.asmx";
    private AcceptedDuty mAcceptedDuty;
    /**
     * Filled by callApi and read by APIResponse, so APIResponse must not run before callApi.
     */
    private BookingAlarmRequest bookingAlarmRequest;
    private LanbeBexFactory mLanbeBexFactory;

    public BookingAlertAlarm(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        LanbeBexLogger.getInstance().getLog().info("AutoLogoutJob");
        vibrate();
        return ListenableWorker.Result.success();
    }

    @SuppressLint("ServiceCast")
    private void vibrate() {


        // Sets the field that callApi dereferences; without this call callApi would throw a
        // NullPointerException.
        mLanbeBexFactory = ((LanbeBexFactory) getApplicationContext());
    }

    /**
     * Raises the ring stream to its maximum, plays the raw notify sound as a ringtone and vibrates
     * for two seconds. It runs a looper on the calling thread so the CountDownTimer can fire, and
     * stops the ringtone after two seconds.
     */
    private void playSound() {
        try {
            AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audio != null) {
                //Set stream to max.
                audio.setStreamVolume(AudioManager.STREAM_RING,
                        audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
            }
            Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notify_sound);
            final Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
            // CountDownTimer needs a Looper on the current thread. Looper.prepare throws if the
            // thread already has one, and the outer catch absorbs that.
            Looper.prepare();
            if (!ringtone.isPlaying()) {
                ringtone.play();
            }
            Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(2000);
            }
            // 2000 ms total with 1000 ms ticks, so onTick fires about twice before onFinish.
            new CountDownTimer(2 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.d("Working.", "onTick: ");
                }

                @Override
                public void onFinish() {
                    LanbeBexLogger.getInstance().getLog().info("LanbeBexService::Stopping sound::Alarm for loc. not syncing");
                    try {
                        if (ringtone.isPlaying()) {
                            ringtone.stop();
                        }
                        // Quitting the looper lets Looper.loop() below return, which unblocks the
                        // calling thread.
                        Looper.myLooper().quit();
                    } catch (Exception e) {
                    }

                }
            }.start();
            // Blocks here until onFinish quits the looper, so playSound takes about two seconds to
            // return.
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callApi() {
        String deviceId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        String strCarStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
        int chaffeur_id = mLanbeBexFactory.getPreferences().getInt("chauffeur_id", 0);
        int chauffeur_status = mLanbeBexFactory.getPreferences().getInt("chauffeur_status", 0);
        // Parses the status to an int, which throws NumberFormatException on non-numeric text; the
        // request itself sends the raw string.
        int car_status = strCarStatus.isEmpty() ? 0 : Integer.valueOf(strCarStatus);
        boolean vendorLogin = mLanbeBexFactory.getPreferences().getBoolean("vendor_login", false);
        // The boolean vendor login flag is sent as 1 or 0.
        int vendor_login = vendorLogin ? 1 : 0;
        bookingAlarmRequest = new BookingAlarmRequest();
        bookingAlarmRequest.setCarid(deviceId);
        bookingAlarmRequest.setCarVendorId(vendor_login);
        bookingAlarmRequest.setVersion("122");
        bookingAlarmRequest.setChauffeurId(chaffeur_id);
        bookingAlarmRequest.setCarStatus(strCarStatus);
        bookingAlarmRequest.setChauffeurStatus(chauffeur_status);
        Log.d("AAYILHO", "postExecute: 1 ");
        APIResponse();

    }

    /**
     * Posts the serialized request to GetDutiesForBidding_DeviceIdentification through
     * CustomVolley and handles the JSON reply asynchronously in the listener.
     */
    private void APIResponse() {
        VolleyTaskListener listener = new VolleyTaskListener() {
            @Override
            public void postExecute(JSONObject result) {
                if (result != null) {

                    try
                    {
                        JSONArray acceptedDutyList = result.getJSONArray("acceptedDutyList");


                        if (acceptedDutyList.length() > 0) {
                            for (int i = 0; i < acceptedDutyList.length(); i++) {
                                JSONObject acceptedduty = acceptedDutyList.getJSONObject(i);
                                String date =acceptedduty.getString("PickupDate");

                                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
                                // The current time is formatted and parsed with the same pattern,
                                // which drops milliseconds, so both dates are compared at
                                // whole-second precision.
                                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

                                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfInput = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
                                java.util.Date date1 = sdfInput.parse(date);
                                java.util.Date date2 = sdfInput.parse(currentDateandTime);
                                long diff = date1.getTime() - date2.getTime();
                                // Minutes are the remainder within the hour. For a pickup 7 min 30
                                // s ahead, diff is 450000 ms, giving hours 0 and minutes 7, which
                                // rings. For 65 minutes ahead, hours is 1, so it does not ring.
                                // Past pickups give a negative diff and minutes of 0 or less, and
                                // a pickup under one minute away gives minutes 0, so neither
                                // rings.
                                long minutes = (diff / (60 * 1000)) % 60;
                                long hours = diff / (60 * 60 * 1000);
                                // Ring once for a pickup due within the next ten minutes
                                if (hours == 0 && minutes <= 10 && minutes > 0) {

                                    Log.d("Condition:- ", "postExecute: hours " + hours + " Min " + minutes);
                                    MediaPlayer mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.notify_sound);
                                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.release();
                                        }
                                    });
                                    // The player releases itself on completion. The break means at
                                    // most one sound plays per response, even when several duties
                                    // qualify.
                                    mPlayer.start();
                                    break;
                                } else {
                                    Log.d("Condition:- ", "postExecute: hours " + hours + " Min " + minutes);
                                }


                            }

                        }


                    }catch (Exception e){

                    }


                }
            }

            @Override
            public void onError(VolleyError error) {
                // Every error shows this generic toast; a NetworkError also shows a connectivity
                // toast, and the other error types add nothing.
                Toast.makeText(getApplicationContext(), "Sorry! We could not find a car for you at the moment.", Toast.LENGTH_LONG).show();

                if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {

                } else if (error instanceof AuthFailureError) {

                } else if (error instanceof ParseError) {

                } else if (error instanceof NoConnectionError) {

                } else if (error instanceof TimeoutError) {

                }

            }
        };

        CustomVolley customVolley = new CustomVolley(listener,
                null,
                BASE_URL + "/GetDutiesForBidding_DeviceIdentification",
                bookingAlarmRequest.serialize(), null, null, null, null, getApplicationContext());
        customVolley.execute();
        Log.d("BOOKING REQ:-", bookingAlarmRequest.serialize());
    }


}
