/*
 * Periodically restarts LanbeBexService. It then, if a location was accepted at least three
 * minutes ago, saves the best last-known fix through LanbeBexLocationService.saveLocation. Network
 * and GPS fixes are compared by accuracy radius, and the chosen one is saved with its bearing
 * zeroed. After a save, cor_location_change_time is stamped in seconds and cor_accepted_time is
 * reset to now in milliseconds, which restarts the three-minute window. The method finishes by
 * broadcasting lanbebex_refresh_screen, except when the fine-location permission check returns
 * early. doWork reports success in every case.
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.service.LanbeBexLocationService;
import com.lanbebex.carzonrent.service.LanbeBexService;

import java.util.concurrent.TimeUnit;

public class ServiceCheckActivityJob extends Worker {



    public ServiceCheckActivityJob(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        LanbeBexLogger.getInstance().getLog().info("ServiceCheckActivityJob");
        doServiceCheckTime();
        return Result.success();
    }

    private void doServiceCheckTime() {

        // From Android O a service started from the background must use startForegroundService;
        // older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(new Intent(getApplicationContext(), LanbeBexService.class));
        } else {
            getApplicationContext().startService(new Intent(getApplicationContext(), LanbeBexService.class));
        }

        LanbeBexFactory factory = (LanbeBexFactory) getApplicationContext();
        // 0 is the default for a key never written, and in that case the whole location step is
        // skipped.
        long accpetedTimeMilis = factory.getPreferences().getLong("cor_accepted_time", 0l);
        if (accpetedTimeMilis != 0l) {
            long currentTimeMilis = System.currentTimeMillis();
            long diffTime = currentTimeMilis - accpetedTimeMilis;
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diffTime);
            // toMinutes truncates. Accepted at 10:00:00 and now 10:02:59 gives 2, so nothing is
            // saved; at 10:03:00 it gives 3 and the fix is saved.
            if (diffMinutes >= 3) {
                LanbeBexLogger.getInstance().getLog().info("ServiceCheckActivityJob::Sending Location from Activity");

                try {

                    LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    Location fine_location = null;
                    Location net_location = null;
                    Location justLocation = null;
                    // Without fine-location permission the method returns here, which also skips
                    // the refresh broadcast at the end.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    if (lm != null) {
                        net_location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if (lm != null) {
                        fine_location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    // If one provider has no fix, the other is used, and it may itself be null. If
                    // both exist, the smaller accuracy radius wins, and a tie goes to GPS.
                    if (net_location == null || fine_location == null) {
                        justLocation = (fine_location != null) ? fine_location : net_location;
                    } else {
                        if (net_location.getAccuracy() < fine_location.getAccuracy()) {
                            justLocation = net_location;
                        } else {
                            justLocation = fine_location;
                        }
                    }

                    if (justLocation != null) {
                        LanbeBexLogger.getInstance().getLog().info("ServiceCheckActivityJob::location : (" + justLocation.getLatitude() + " , " + justLocation.getLongitude() + ") | accuracy:" + justLocation.getAccuracy() + " | bearing: " + justLocation.getBearing());
                        boolean gps_on = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
                        // This key is stored in seconds, while cor_accepted_time uses
                        // milliseconds.
                        factory.getPreferences().edit().putLong("cor_location_change_time", (System.currentTimeMillis() / 1000l)).apply();
                        // The bearing is logged above before it is zeroed, so the log shows the
                        // provider's value and the saved location does not.
                        justLocation.setBearing(0.0f);
                        LanbeBexLocationService.saveLocation(justLocation, factory.getPreferences(), factory.getDriverLocationDao(), gps_on, false);
                        // Resetting the accepted time means the next save needs another three
                        // minutes to pass.
                        factory.getPreferences().edit().putLong("cor_accepted_time", System.currentTimeMillis()).apply();
                    }
                } catch (Exception e) {
                    // Any failure while reading or saving a location is printed and swallowed, so
                    // the refresh broadcast below still goes out.
                    e.printStackTrace();
                }
            }
        }

        // setAction replaces the action given to the constructor, so receivers must filter on
        // lanbebex_refresh_screen.
        Intent i = new Intent("REFRESH_SCREEN");
        i.setAction("lanbebex_refresh_screen");
        getApplicationContext().sendBroadcast(i);
    }
}
