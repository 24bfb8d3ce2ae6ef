/*
 * Runs as a WorkManager job that asks the fused location provider for high accuracy updates and
 * saves the locations that arrive through LanbeBexLocationService.saveLocation. doWork only
 * registers the request and returns success at once. The callback therefore fires later on the
 * main looper, after doWork has returned, and unregisters itself after its first delivery. The
 * constructor also sets up a low importance notification channel and builds a notification for it.
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.service.LanbeBexLocationService;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.sql.SQLException;

public class LocationWorker extends Worker {

    private static final String CHANNEL_ID = "location_service_channel";
    private static final int NOTIFICATION_ID = 1;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    /**
     * Building the notification here creates its channel on API 26 and above as soon as the worker
     * is constructed.
     */
    public LocationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.createNotification(context);
    }

    @NonNull
    @Override
    public Result doWork() {
        createLocationUpdate();
        return Result.success();
    }

    private void createLocationUpdate() {
        LanbeBexFactory mLanbeBexFactory = (LanbeBexFactory) (getApplicationContext());
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        // Asks for updates every 5000 ms at high accuracy with a minimum distance of 0, so updates
        // are not filtered by movement.
        this.locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000).setMinUpdateDistanceMeters(0.0F).build();
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null) {
                    for (Location location : locationResult.getLocations()) {
                        try {
                            Log.d("TRUELOCWORKER:- ", "Worker Location Yeha se : " + location.getLatitude()+ ", " + location.getLongitude());
                            LanbeBexLocationService.saveLocation(location, mLanbeBexFactory.getPreferences(), mLanbeBexFactory.getDriverLocationDao(), true, false);

                        } catch (SQLException e) {
                            Log.e("TRUELOCWORKER:- ", "Failed to save location", e);
                        }
                    }
                }
                // Removing the callback after the first result makes this a single read, but every
                // location in that first batch is saved by the loop above.
                fusedLocationClient.removeLocationUpdates(this);
            }
        };

        requestLocationUpdates();
    }

    /**
     * Only fine location permission is checked; without it nothing is requested, and doWork still
     * reports success.
     */
    private void requestLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Callbacks go to the main looper rather than the worker thread, so saveLocation runs on
        // the main thread.
        fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                getApplicationContext().getMainLooper()
        );
    }

    /**
     * On API 26 and above a channel must exist before a notification using CHANNEL_ID can be
     * shown; creating it again with the same id does not add a second channel.
     */
    private Notification createNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Location Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle("Tracking Location")
                .setContentText("Fetching location updates...")
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .build();
    }
}
