/*
 * Raises an alert when last_hb_time is set and more than 15 minutes old. If a vibrator service
 * exists, it vibrates for two seconds and then runs playSound. playSound raises ring volume to
 * maximum, plays a tone, vibrates again, sleeps two seconds and stops the tone. In both cases
 * LanbeBexUtility.playSound then plays generic_notification. doWork reports success in every case.
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

public class WarningJob extends Worker {

    public WarningJob(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    @NonNull
    @Override
    public Result doWork() {

        Log.d("WARNING JOBBBBBB:- ", "startWork: ");
        LanbeBexLogger.getInstance().getLog().info("WarningJob");
        LanbeBexFactory factory = (LanbeBexFactory) getApplicationContext();
        // 0 is the default for a key never written, so no alert fires until a time has been
        // stored.
        long lastHBtimeMilis = factory.getPreferences().getLong("last_hb_time", 0l);

        if (lastHBtimeMilis > 0) {
            // heartbeat missed for more than 15 minutes
            if (System.currentTimeMillis() - lastHBtimeMilis > 900000L) {

                // 900000 ms is 15 minutes. Last stored at 10:00:00 and checked at exactly 10:15:00
                // gives 900,000, which is not greater, so there is no alert; one millisecond later
                // there is.
                Vibrator vibrator =(Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(2000);

                    // playSound runs only when the vibrator service exists, while the generic
                    // notification below plays either way.
                    playSound();
                }
                LanbeBexUtility.playSound(getApplicationContext(),R.raw.generic_notification);
            }
        }

        // Indicate whether the task finished successfully with the Result
        return Result.success();
    }

    /**
     * This blocks the worker thread for about two seconds through SystemClock.sleep, so doWork
     * returns only after the tone has been stopped.
     */
    private void playSound() {
        try {

            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // The ring stream is set to its maximum volume, without showing UI, before the
                // tone plays.
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, maxVolume, 0);
            }
            Uri uri = Uri.parse("android.resource://"
                    + getApplicationContext().getPackageName() + "/2131755010");
            final Ringtone ringtone = RingtoneManager.getRingtone(
                    getApplicationContext(),
                    uri);
            if (!ringtone.isPlaying()) {
                ringtone.play();
            }

            Vibrator vibrator =(Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(2000);
            }

            // The tone is stopped after this fixed two-second wait.
            SystemClock.sleep(2000);
            LanbeBexLogger.getInstance().getLog().info("LanbeBexService::Stopping sound::Alarm for loc. not syncing");
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
