/*
 * Works as a watchdog for stale location updates. Each run compares the stored time of the last
 * saved location with now. When more than 300 seconds have passed, it reads the network provider's
 * last known fix and saves it through LanbeBexLocationService if the accuracy is acceptable.
 * Saving also refreshes the stored timestamp, which restarts the 300-second window.
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.service.LanbeBexLocationService;

public class LocationCheckJob extends Worker {
    public LocationCheckJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        LanbeBexLogger.getInstance().getLog().info("LocationCheckJob");
        LanbeBexLogger.getInstance().getLog().info("LocationCheckJobService::onStartJob");
        doLocationChangeCheck();
        return ListenableWorker.Result.success();
    }
    /*
     *   Falls back to the network provider's last known location
     * when no location has been saved for more than five minutes.
     * */
    private void doLocationChangeCheck() {
        try {
            LanbeBexFactory lanbeBexApplication = (LanbeBexFactory) getApplicationContext();
            // Stored in epoch seconds, not milliseconds. A value of 0 means no location has been
            // recorded yet.
            long lastLocationChangeTime =
                    lanbeBexApplication.getPreferences().getLong("cor_location_change_time", 0);
            // On the first run the current time is stored, but the local copy stays 0, so the
            // fallback below is skipped until a later run.
            if (lastLocationChangeTime == 0) {
                lanbeBexApplication.getPreferences().edit()
                        .putLong("cor_location_change_time", System.currentTimeMillis() / 1000).apply();
            }
            long currentTime = System.currentTimeMillis() / 1000;
            long timeDifference = currentTime - lastLocationChangeTime;
            // Example: stored 1000 and now 1400 gives a difference of 400, which is more than 300,
            // so the fallback runs. A difference of exactly 300 does not.
            if(lastLocationChangeTime!=0 && timeDifference>300L) {
                LanbeBexLogger.getInstance().getLog().info("LocationCheckJob::Location did not change for few minutes. Getting location from Network Provider.");
                LocationManager locationManager = (LocationManager) lanbeBexApplication.getSystemService(Context.LOCATION_SERVICE);
                // Without fine-location permission the method returns quietly, and doWork still
                // reports success.
                if (ActivityCompat.checkSelfPermission(lanbeBexApplication, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Location location = null;
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (location != null) {
                    LanbeBexLogger.getInstance().getLog().info("location::Latitude::" + location.getLatitude());
                    LanbeBexLogger.getInstance().getLog().info("location::Longitude::" + location.getLongitude());
                    LanbeBexLogger.getInstance().getLog().info("location::Accuracy::" + location.getAccuracy());
                    // Accuracy is in meters. Only fixes strictly between 0 and 600 m are saved; a
                    // fix with no accuracy reports 0 and is rejected.
                    if ((location.getAccuracy()>0) && (location.getAccuracy()<600)) {
                        // The timestamp is refreshed before saving, so even if saveLocation fails
                        // the next fallback waits another 300 seconds.
                        lanbeBexApplication.getPreferences().edit()
                                .putLong("cor_location_change_time", System.currentTimeMillis() / 1000).apply();
                        // The network provider's fix carries no real heading, so the bearing is
                        // zeroed before storing.
                        location.setBearing(0.0f);
                        LanbeBexLocationService.saveLocation(location, lanbeBexApplication.getPreferences(), lanbeBexApplication.getDriverLocationDao(), true, false);
                    }
                }
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("LocationCheckJob::doLocationChangeCheck error::" + e);
        }
    }
}
