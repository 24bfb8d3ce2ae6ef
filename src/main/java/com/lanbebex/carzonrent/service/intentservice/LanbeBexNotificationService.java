/*
 * Runs as a foreground intent service whose job is to bring up the duty slip screen. On Android O
 * and later, onCreate registers a low-importance, silent notification channel and promotes the
 * service to the foreground with an empty notification on that channel. onHandleIntent then runs
 * on the IntentService worker thread for each queued intent. It unlocks the screen and launches
 * DutySlipActivity, unless the shared Constants.IS_DUTY_SLIP_SHOWING flag is already set.
 */
package com.lanbebex.carzonrent.service.intentservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.activity.DutySlipActivity;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

public class LanbeBexNotificationService extends IntentService {
    private static final String CHANNEL_ID = "LanbeBexNotification";
    private static final String CHANNEL_NAME = "LanbeBexNotificationService";
    /**
     * This id differs from the id 7 used by OfflineDataSync, so the two services' foreground
     * notifications do not replace each other.
     */
    private static final int NOTIFICATION_ID = 8;

    public LanbeBexNotificationService() {
        super(CHANNEL_NAME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Below O there are no notification channels and no foreground promotion here, so the
        // service runs as a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            synchronized(this) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                                NotificationManager.IMPORTANCE_LOW);

                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);

                // The platform accepts creating a channel whose id already exists, so running
                // onCreate again for a new service instance does not fail.
                notificationManager.createNotificationChannel(notificationChannel);

                Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
                Notification notification = builder.build();
                // From API 33 on, the overload that also declares the data-sync foreground service
                // type is used; older versions use the two-argument form.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    startForeground(NOTIFICATION_ID, notification);
                } else {
                    startForeground(NOTIFICATION_ID, notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // When the flag is already true, the intent is dropped without unlocking, launching or
        // logging anything.
        if(!Constants.IS_DUTY_SLIP_SHOWING){

            LanbeBexUtility.unlockScreen(LanbeBexNotificationService.this);
            Intent intentSend = new Intent(LanbeBexNotificationService.this, DutySlipActivity.class);
            // A service is not an activity context, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            intentSend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentSend);
            LanbeBexLogger.getInstance().getLog().info("Sending the duty to DutySlip Activity");

        }

    }
}
