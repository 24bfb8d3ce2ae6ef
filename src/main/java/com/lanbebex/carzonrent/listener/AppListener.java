/*
 * Supplies the alarm callbacks that WakefulIntentService asks for. scheduleAlarms sets a repeating
 * wake-up alarm, sendWakefulWork passes wakeful work to LanbeBexService, and getMaxAge reports the
 * alarm's maximum age. Each callback logs a line before it acts.
 */
package com.lanbebex.carzonrent.listener;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.carzonrent.wakelock.WakefulIntentService;
import com.lanbebex.carzonrent.service.LanbeBexService;

public class AppListener implements WakefulIntentService.AlarmListener {

    @Override
    public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context) {
        LanbeBexLogger.getInstance().getLog().info("AppListener::scheduling next alarm");
        // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device. The first trigger
        // is 1 * 60 * 1000 = 60,000 ms from now, then about every 60,000 ms, and inexact timing
        // lets the system batch it with other alarms.
        mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1 * 60 * 1000, 1 * 60 * 1000, pi);
    }

    @Override
    public void sendWakefulWork(Context context) {
        LanbeBexLogger.getInstance().getLog().info("AppListener::sending signal for starting Lanbebex service back again");
        WakefulIntentService.sendWakefulWork(context, LanbeBexService.class);
    }

    @Override
    public long getMaxAge(Context context) {
        LanbeBexLogger.getInstance().getLog().info("AppListener::setting new age of alarm");
        // 2 * 60 * 1000 = 120,000 ms, twice the repeat interval set in scheduleAlarms.
        return 2 * 60 * 1000;
    }
}
