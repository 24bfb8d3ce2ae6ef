/*
 * Schedules a one-shot wakeup alarm 10 seconds ahead that broadcasts to
 * LocationDistributorReceiever, and cancels that alarm while also stopping UpdateLocationService.
 * Both methods build the same PendingIntent from the same request code, target and flag, which is
 * what lets cancelAlarm match the alarm scheduleAlarm set. Nothing here repeats the alarm, so any
 * further firing depends on scheduleAlarm being called again.
 */
package com.lanbebex.carzonrent.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.broadcast.LocationDistributorReceiever;
import com.lanbebex.carzonrent.service.UpdateLocationService;

public class SchedularAlarmLocation {

    public static void scheduleAlarm(Context context) {
        LanbeBexLogger.getInstance().getLog().info("SchedularAlarmLocation::scheduleAlarm");
        // Must equal the request code in cancelAlarm, or the cancel will not find this alarm.
        int requestCode = 890;
        Intent myAlarmReceiver = new Intent(context, LocationDistributorReceiever.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, myAlarmReceiver, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // If the service lookup returns null, nothing is scheduled and nothing reports it.
        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Elapsed realtime keeps counting during sleep, and this variant may fire during
                // Doze, although the platform can delay it. For example, at elapsedRealtime 50000
                // the alarm is due at 60000.
                alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10000, pendingIntent);
            } else {
                // Below API 26 an exact alarm is set for the same moment, 10000 ms ahead.
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10000, pendingIntent);
            }
        }
    }

    public static void cancelAlarm(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            int requestCode = 890;
            Intent myAlarmReceiver = new Intent(context, LocationDistributorReceiever.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, myAlarmReceiver, PendingIntent.FLAG_IMMUTABLE);
            // UpdateLocationService is stopped only when the AlarmManager lookup succeeded.
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                Intent i = new Intent(context, UpdateLocationService.class);
                context.stopService(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
