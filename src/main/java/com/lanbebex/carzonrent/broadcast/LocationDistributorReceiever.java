/*
 * Runs on each location alarm. It checks the stored login state and either stops, or queues the
 * upload work and arms the next alarm, so each alarm leads to the next until the check fails.
 */
package com.lanbebex.carzonrent.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.service.UpdateLocationService;
import com.lanbebex.carzonrent.util.SchedularAlarmLocation;

/**
 * Woken by the alarm of SchedularAlarmLocation: hands the stored locations to UpdateLocationService
 * for upload and sets the next alarm while a chauffeur is logged in.
 */
public class LocationDistributorReceiever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("com.lanbebex.carzonrent", Context.MODE_PRIVATE);
        // A vendor login or an empty stored device_id returns before scheduleAlarm, so no further
        // alarm is set from here.
        if (preferences.getBoolean("vendor_login", false) || "".equals(preferences.getString("device_id", ""))) {
            LanbeBexLogger.getInstance().getLog().info("LocationDistributorReceiever::no chauffeur logged in, location upload stopped");
            return;
        }
        LanbeBexLogger.getInstance().getLog().info("LocationDistributorReceiever::starting location upload");
        // A failure to queue the work is only logged, and the next alarm is still set below.
        try {
            UpdateLocationService.enqueueWork(context, new Intent(context, UpdateLocationService.class));
        } catch (RuntimeException e) {
            LanbeBexLogger.getInstance().getLog().error("LocationDistributorReceiever::upload not started", e);
        }
        SchedularAlarmLocation.scheduleAlarm(context);
    }
}
