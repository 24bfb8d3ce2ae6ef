/*
 * Checks whether location is enabled and reacts according to that and the vendor_login preference.
 * If location is off and vendor_login is false, the user is warned with a toast, a three-second
 * vibration and the location_turned_off sound. If location is on and vendor_login is false,
 * LanbeBexLocationService is started. If vendor_login is true,
 * Constants.KEY_MANUAL_SERVICE_INTERVENTION is set and onStopped is called. Any exception in the
 * check is logged and rethrown as a RuntimeException, which doWork turns into Result.failure().
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.service.LanbeBexLocationService;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

public class ServiceCheckJob extends Worker {
    /**
     * Created lazily by playSound and kept on this instance, so a tone that is still playing is
     * not started again.
     */
    private Ringtone mRingtone;

    public ServiceCheckJob(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

    }

    @NonNull
    @Override
    public Result doWork() {
        LanbeBexLogger.getInstance().getLog().info("ServiceCheckJob::onStartJob");
        try {
            doServiceCheckTime();
        } catch (RuntimeException ex) {
            // doServiceCheckTime wraps every exception in a RuntimeException, so any failure of
            // the check lands here.
            return Result.failure();
        }
        return Result.success();
    }

    private void doServiceCheckTime() {
        try {

            boolean isGPSEnabled = LanbeBexUtility.isLocationProviderEnabled(getApplicationContext());
            LanbeBexFactory factory = (LanbeBexFactory) getApplicationContext();
            // When this flag is true, control always reaches the last branch, whatever the
            // location state.
            boolean isTest = factory.getPreferences().getBoolean("vendor_login", false);

            if (!isGPSEnabled && !isTest) {
                // doWork runs off the main thread, so the toast is posted to the main looper to be
                // shown.
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(getApplicationContext(), "GPS Location is turned OFF.\nPlease turn it ON", Toast.LENGTH_LONG).show());


                Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(3000);
                }
                LanbeBexUtility.playSound(getApplicationContext(),R.raw.location_turned_off);
            }
            else if (isGPSEnabled && !isTest) {
                LanbeBexLogger.getInstance().getLog().info("ServiceCheckJob: onServiceCheckTime");
                Intent intent = new Intent(getApplicationContext(), LanbeBexLocationService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    getApplicationContext().startForegroundService(intent);
                else
                    getApplicationContext().startService(intent);
            }
            else {
                //cancel service

                Constants.KEY_MANUAL_SERVICE_INTERVENTION = true;
                // Reached only when vendor_login is true.
                this.onStopped();
            }

        } catch (Exception ex) {
            LanbeBexLogger.getInstance().getLog().info("ServiceCheckJob: check failed: " + ex);
            // Wrapping lets checked exceptions escape this void method, so doWork can catch them
            // and report failure.
            throw new RuntimeException(ex);
        }
    }

    private void playSound() {
        LanbeBexLogger.getInstance().getLog().info("Playing Sound");
        try {
            if (mRingtone == null) {
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    // The value read is the stream's maximum, so the ring volume is set to its top
                    // before the tone plays.
                    int currentVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, currentVolume, 0);
                }

                // The tone is looked up by a numeric resource id in this package rather than
                // through the R class.
                Uri uri = Uri.parse("android.resource://"
                        + getApplicationContext().getPackageName() + "/2131755011");
                mRingtone = RingtoneManager.getRingtone(
                        getApplicationContext(),
                        uri);
            }

            // A tone that is already playing is left alone rather than restarted.
            if (!mRingtone.isPlaying()) {

                mRingtone.play();
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("playSound: " + "playNotifySound Exception: " + e);
        }
    }

}
