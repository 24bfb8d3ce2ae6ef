/*
 * Runs as a foreground service that receives high-accuracy location fixes about every 30 seconds
 * and hands each one to LanbeBexLocationService.saveLocation along with the factory's preferences
 * and location DAO. onCreate builds the client, request and callback and starts updates;
 * onStartCommand promotes the service to the foreground with a notification; onDestroy stops
 * updates. When the app's task is removed, an alarm restarts the service.
 */
package com.lanbebex.carzonrent.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.lanbebex.carzonrent.LanbeBexFactory;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.sql.SQLException;

public class LocationServiceNew extends Service {

    private static final String TAG = "LocationService";
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    /**
     * The same ID is reused on each start, so repeated onStartCommand calls keep a single
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "location_service_channel";

    @Override
    public void onCreate() {
        super.onCreate();

        // The application context must be a LanbeBexFactory; it supplies the preferences and DAO
        // used for every saved location.
        LanbeBexFactory mLanbeBexFactory = (LanbeBexFactory) getApplicationContext();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The 30000 ms interval with a minimum distance of 0 means updates keep coming while the
        // device is stationary.
        locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 30000)
                .setMinUpdateDistanceMeters(0)
                .build();


        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) return;

                // One result can carry several fixes; each one is saved in order.
                for (Location location : locationResult.getLocations()) {

                    try {
                        Log.d("TRUELOCATION:- ", "Location Yeha se : " + location.getLatitude() + ", " + location.getLongitude());
                        LanbeBexLocationService.saveLocation(location, mLanbeBexFactory.getPreferences(),
                                mLanbeBexFactory.getDriverLocationDao(),
                                true, false);
                    } catch (SQLException e) {
                        // An SQLException is rethrown unchecked, so the remaining fixes in that
                        // batch are not saved.
                        throw new RuntimeException(e);
                    }

                }
            }
        };

        // Runs once, in onCreate; if fine-location permission is missing, no updates are requested
        // and nothing retries later.
        requestLocationUpdates();
    }

    private void requestLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Callbacks run on the main looper, so saveLocation runs on the main thread.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, getMainLooper());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting in the foreground on each start command keeps the service running while the app
        // is in the background.
        startForeground(NOTIFICATION_ID, createNotification());
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand with a null intent.
        return START_STICKY;
    }

    private Notification createNotification() {
        // Notification channels exist only from API 26, and creating an existing channel again has
        // no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Location Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Tracking Location")
                .setContentText("Fetching location updates...")
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the callback so no fixes arrive after the service is gone.
        fusedLocationClient.removeLocationUpdates(locationCallback);

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Schedule service to restart after 5 seconds
        Intent restartIntent = new Intent(getApplicationContext(), LocationServiceNew.class);
        @SuppressLint("UnspecifiedImmutableFlag") PendingIntent pendingIntent =
                PendingIntent.getService(this, 1, restartIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmService != null) {
            // setExact with ELAPSED_REALTIME_WAKEUP fires the restart 5000 ms after the task is
            // removed, even if the device is asleep.
            alarmService.setExact(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 5000,
                    pendingIntent
            );
        }
        super.onTaskRemoved(rootIntent);
    }
}
