/*
 * Handles the new duty slip broadcast unless the static Constants.IS_DUTY_SLIP_SHOWING flag says
 * one is already showing. On Android O and later it first posts a notification through
 * notifyNewDuty, then on every version starts LanbeBexNotificationService, as a foreground service
 * from O on. A failure in either step is logged and does not stop the step after it.
 */
package com.lanbebex.carzonrent.broadcast;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.activity.DutySlipActivity;
import com.lanbebex.carzonrent.service.intentservice.LanbeBexNotificationService;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.NotificationHelper;

/**
 * Told that a new duty slip has been stored: posts a notification that opens the duty slip and
 * starts LanbeBexNotificationService, which puts the duty slip on screen.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * A fixed id, so a later new-duty notification replaces an earlier one still shown.
     */
    private static final int NOTIFICATION_ID = 1235;

    @Override
    public void onReceive(Context context, Intent intent) {
        LanbeBexLogger.getInstance().getLog().info("NotificationReceiver::new duty slip");
        if (Constants.IS_DUTY_SLIP_SHOWING) {
            LanbeBexLogger.getInstance().getLog().info("NotificationReceiver::a duty slip is already on screen");
            return;
        }
        // The Notification.Builder constructor that takes a channel exists only from API 26, so
        // older versions get no notification, only the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                notifyNewDuty(context);
            } catch (RuntimeException e) {
                LanbeBexLogger.getInstance().getLog().error("NotificationReceiver::notification not shown", e);
            }
        }
        Intent serviceIntent = new Intent(context, LanbeBexNotificationService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A service started this way must put itself in the foreground shortly after
                // starting, a platform rule.
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } catch (RuntimeException e) {
            LanbeBexLogger.getInstance().getLog().error("NotificationReceiver::LanbeBexNotificationService not started", e);
        }
    }

    private void notifyNewDuty(Context context) {
        Intent dutySlipIntent = new Intent(context, DutySlipActivity.class);
        dutySlipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras; FLAG_IMMUTABLE stops the app that fires it from altering the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, dutySlipIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper notificationHelper = new NotificationHelper(context);
        // setAutoCancel removes the notification once it is tapped.
        Notification.Builder builder = new Notification.Builder(context, NotificationHelper.PRIMARY_CHANNEL)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("New duty")
                .setContentText("A new duty has been assigned to you. Tap to see it.")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationHelper.notify(NOTIFICATION_ID, builder);
    }
}
