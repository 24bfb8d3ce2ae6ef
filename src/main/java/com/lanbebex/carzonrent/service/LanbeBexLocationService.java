/*
 * Runs as a foreground service that registers one GPS listener with a 5 s interval and hands each
 * fix, marked as not final, to the static saveLocation. A main-thread check every 30 s registers
 * the listener if an earlier attempt failed, for example for lack of permission, and lowers the
 * GPS status when fixes stop. The GPS status lives in the static Constants.KEY_GPS_STATUS and the
 * trip's progress in SharedPreferences, both read elsewhere in the app. The static context set in
 * onCreate lets saveLocation reach the application state, battery and network without an instance.
 */
package com.lanbebex.carzonrent.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.j256.ormlite.dao.Dao;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.model.DriverLocation;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RentMeterEnums;

import java.sql.SQLException;

/**
 * Collects the car's GPS fixes while a chauffeur is logged in: keeps Constants.KEY_GPS_STATUS up to
 * date and stores every fix through {@link #saveLocation}, which also keeps the trip's distance.
 */
public class LanbeBexLocationService extends Service {

    /** The newest fix taken while no duty was running; such fixes are not stored in driver_location. */
    public static DriverLocation lastKnownLocationWhenNoDuty;

    /**
     * Used only by startInForeground, which runs on Android 8 and later.
     */
    private static final String CHANNEL_ID = "LanbeBexLocation";
    private static final String CHANNEL_NAME = "LanbeBexLocationService";
    private static final int NOTIFICATION_ID = 2;
    /**
     * A cor_duty_slip holding this text counts as no duty, just as a missing or empty one does.
     */
    private static final String NO_DUTY = "No duty Slip Assigned";

    /**
     * Milliseconds between GPS updates; with a minimum distance of 0, a standing car still
     * reports.
     */
    private static final long UPDATE_INTERVAL = 5 * 1000L;
    /**
     * Milliseconds between runs of mGpsCheck; with FIX_MAX_AGE at 60 s, the status falls back to
     * CLAMPING between 60 and 90 s after the last fix.
     */
    private static final long GPS_CHECK_INTERVAL = 30 * 1000L;
    // without a fix for this long the receiver is searching for satellites again
    private static final long FIX_MAX_AGE = 60 * 1000L;
    // metres: a fix at least this accurate means the GPS has clamped
    private static final float CLAMPED_ACCURACY = 50f;
    // metres: less accurate fixes are stored but never move the trip's distance
    private static final float TRACK_ACCURACY = 250f;
    // metres: smaller moves are the jitter of a standing car
    private static final float MIN_MOVEMENT = 10f;
    // metres per second: faster jumps are bad fixes and are not counted
    private static final float MAX_SPEED = 55f;

    /**
     * Lets the static helpers used by saveLocation reach the database, battery and network; it
     * stays null until a service instance is created, and until then those helpers return their
     * fallbacks.
     */
    private static Context sContext;

    private LanbeBexFactory mLanbeBexFactory;
    private LocationManager mLocationManager;
    private Handler mHandler;
    /**
     * Keeps the periodic check from registering the listener twice and tells onDestroy whether
     * there is a listener to remove.
     */
    private boolean mUpdatesRequested;
    /**
     * elapsedRealtime of the newest fix, and 0 when none has arrived since creation or after
     * onDestroy; updateGpsStatus measures its age against FIX_MAX_AGE.
     */
    private long mLastFixTime;

    /**
     * Called on the main looper given in requestLocationUpdates; only events of the GPS provider
     * change the status.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewFix(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::GPS turned on");
                // Switching GPS on gives no fix yet, so the status waits at CLAMPING until
                // onNewFix sees an accurate fix.
                setGpsStatus(RentMeterEnums.LanbeBexGPSStatus.CLAMPING);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::GPS turned off");
                setGpsStatus(RentMeterEnums.LanbeBexGPSStatus.OFF);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Posts itself again after every run, so it repeats every GPS_CHECK_INTERVAL until onDestroy
     * removes it.
     */
    private final Runnable mGpsCheck = new Runnable() {
        @Override
        public void run() {
            requestLocationUpdates();
            updateGpsStatus();
            mHandler.postDelayed(this, GPS_CHECK_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any fix reaches saveLocation, because applicationState, networkType
        // and batteryPercentage read it.
        sContext = getApplicationContext();
        // The cast requires the application class to be LanbeBexFactory, which provides the
        // preferences and the driver_location DAO used for every fix.
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        mHandler = new Handler(Looper.getMainLooper());
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        startInForeground();
        LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences preferences = mLanbeBexFactory.getPreferences();
        // A vendor login or an empty device_id means there is nobody to track, so the service
        // stops and START_NOT_STICKY keeps the system from recreating it.
        if (preferences.getBoolean("vendor_login", false) || "".equals(preferences.getString("device_id", ""))) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::no chauffeur logged in, stopping");
            stopSelf();
            return START_NOT_STICKY;
        }
        requestLocationUpdates();
        updateGpsStatus();
        // Removing before posting keeps repeated start commands from stacking several copies of
        // the check.
        mHandler.removeCallbacks(mGpsCheck);
        mHandler.postDelayed(mGpsCheck, GPS_CHECK_INTERVAL);
        // START_STICKY lets the system recreate the service after killing it; onStartCommand then
        // runs with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::onDestroy");
        mHandler.removeCallbacks(mGpsCheck);
        // The listener is removed only if it was actually registered.
        if (mUpdatesRequested && mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        mUpdatesRequested = false;
        mLastFixTime = 0;
        // With mLastFixTime cleared, this leaves the shared status at OFF if the provider is
        // disabled and at CLAMPING otherwise, never at CLAMPED once the service is gone.
        updateGpsStatus();
        super.onDestroy();
    }

    /**
     * Stores one fix. While a duty runs the fix becomes a driver_location row, otherwise it becomes
     * {@link #lastKnownLocationWhenNoDuty}. Keeps the preferences cor_lat/cor_lang/cor_time (the last
     * usable fix) and, while the passenger is on board, adds the distance moved to cor_distance (metres).
     */
    public static void saveLocation(Location location, SharedPreferences prefs, Dao<DriverLocation, Integer> driverLocationDao,
                                    boolean isGpsAvailable, boolean isFinalLocation) throws SQLException {
        if (location == null || prefs == null) {
            return;
        }
        // Seconds since the epoch; cor_time, cor_location_change_time and the row's timestamps all
        // use this unit.
        long now = System.currentTimeMillis() / 1000;
        long fixTime = location.getTime() > 0 ? location.getTime() / 1000 : now;
        String dutySlip = prefs.getString("cor_duty_slip", null);
        // Only a real duty slip makes the fix an on-duty one, and that decides below whether a row
        // is written.
        boolean onDuty = dutySlip != null && !"".equals(dutySlip) && !NO_DUTY.equals(dutySlip);
        // Null when no service instance exists yet or the state can't be read; the fix then counts
        // as off the ride and its duty state is empty.
        RentMeterEnums.ApplicationStates state = applicationState();
        boolean onRide = RentMeterEnums.ApplicationStates.PASSENGER_STARTED.equals(state);
        // A fix that reports no accuracy counts as usable. A fix at, say, 300 m is still written
        // as a row but leaves cor_lat, cor_lang, cor_time and cor_distance alone.
        boolean usable = !location.hasAccuracy() || location.getAccuracy() <= TRACK_ACCURACY;

        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        String lastLatitude = prefs.getString("cor_lat", null);
        String lastLongitude = prefs.getString("cor_lang", null);
        long lastTime = prefs.getLong("cor_time", 0);

        boolean hasLast = false;
        double distanceFromLast = 0;
        // hasLast stays false when no earlier point is stored or it can't be parsed, so the first
        // point of a trip adds no distance.
        if (lastLatitude != null && lastLongitude != null) {
            try {
                float[] result = new float[1];
                Location.distanceBetween(Double.parseDouble(lastLatitude), Double.parseDouble(lastLongitude),
                        location.getLatitude(), location.getLongitude(), result);
                distanceFromLast = result[0];
                hasLast = true;
            } catch (NumberFormatException e) {
                LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::unreadable last location " + lastLatitude + ", " + lastLongitude);
            }
        }

        // A missing or unreadable cor_distance makes the total start from 0.
        double totalDistance = parseDistance(prefs.getString("cor_distance", null));
        SharedPreferences.Editor editor = prefs.edit();
        if (usable) {
            // Seconds since the last stored point; 0 when there is none, and 0 skips the speed
            // test below.
            long seconds = lastTime > 0 ? now - lastTime : 0;
            // On a ride, a move under 10 m counts as standing. The next fix is still measured from
            // the old point, so five 3 m creeps add up, and the fourth, at 12 m, is counted.
            if (onRide && hasLast && distanceFromLast < MIN_MOVEMENT) {
                // standing: the last point stays, only its time is refreshed
                editor.putLong("cor_time", now);
            } else if (onRide && hasLast && seconds > 0 && distanceFromLast / seconds > MAX_SPEED) {
                // For example, 600 m from a point stored 10 s ago is 60 m/s, above MAX_SPEED, so
                // neither the total nor the last point changes.
                LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::jump of " + distanceFromLast + " m in " + seconds + " s not counted");
            } else {
                // Distance is added only on a ride with a known last point; off a ride, or on the
                // first point, the fix simply becomes the new last point.
                if (onRide && hasLast) {
                    totalDistance += distanceFromLast;
                    editor.putString("cor_distance", String.valueOf(totalDistance));
                }
                editor.putString("cor_lat", latitude);
                editor.putString("cor_lang", longitude);
                editor.putLong("cor_time", now);
            }
        }
        // Set for every fix, usable or not, while cor_time stays unchanged for an inaccurate fix
        // or a rejected jump.
        editor.putLong("cor_location_change_time", now);
        // apply writes to disk later but updates the in-memory preferences at once, so the next
        // call already reads these values.
        editor.apply();

        DriverLocation driverLocation = new DriverLocation();
        driverLocation.setLatitude(latitude);
        driverLocation.setLongitude(longitude);
        // Without a readable last point, the row's previous position repeats the fix itself; the
        // same holds for the previous time below.
        driverLocation.setLastLatitude(hasLast ? lastLatitude : latitude);
        driverLocation.setLastLongitude(hasLast ? lastLongitude : longitude);
        driverLocation.setDate(fixTime);
        driverLocation.setLastTimestamp(lastTime > 0 ? lastTime : fixTime);
        driverLocation.setHeading(String.valueOf(location.getBearing()));
        driverLocation.setAccuracy(String.valueOf(location.getAccuracy()));
        // Off a ride the row carries a total of 0, while cor_distance itself keeps its value.
        driverLocation.setTotalDistance(onRide ? String.valueOf(totalDistance) : "0");
        // The raw distance from the last point, stored even when it was not added to the total
        // because the car was standing or jumped; it is 0 without a last point.
        driverLocation.setDistanceTravel(distanceFromLast);
        driverLocation.setOnRide(onRide);
        // getSpeed is in metres per second, and multiplying by 18/5 gives km/h: 10 m/s becomes 36.
        driverLocation.setVelocity(location.hasSpeed() ? location.getSpeed() * 18 / 5 : 0f);
        driverLocation.setBattery(batteryPercentage());
        // This marker is the only trace of a final location in the row.
        driverLocation.setAddress(isFinalLocation ? "final_location" : "");
        driverLocation.setGpsState(gpsState(isGpsAvailable));
        driverLocation.setInternetType(networkType());
        driverLocation.setDutyState(dutyState(state, prefs));
        driverLocation.setMyfstatus(prefs.getBoolean("Is_Amazon_Client", false) ? 1 : 0);
        driverLocation.setDutySlipNo(onDuty ? dutySlip : null);

        // Rows are written only on duty or for a final location; with a null DAO nothing is
        // written and lastKnownLocationWhenNoDuty is not updated either.
        if (onDuty || isFinalLocation) {
            if (driverLocationDao != null) {
                driverLocationDao.create(driverLocation);
                LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::saved " + latitude + ", " + longitude + " for " + dutySlip);
            }
        } else {
            // Each off-duty fix replaces the one before, so only the newest is kept in memory.
            lastKnownLocationWhenNoDuty = driverLocation;
        }
    }

    private void onNewFix(Location location) {
        if (location == null) {
            return;
        }
        // Recorded first, so updateGpsStatus sees the GPS as alive even if storing fails.
        mLastFixTime = SystemClock.elapsedRealtime();
        // For example, an accuracy of 30 m gives CLAMPED and 120 m gives CLAMPING.
        boolean accurate = !location.hasAccuracy() || location.getAccuracy() <= CLAMPED_ACCURACY;
        setGpsStatus(accurate ? RentMeterEnums.LanbeBexGPSStatus.CLAMPED : RentMeterEnums.LanbeBexGPSStatus.CLAMPING);
        // Set before saving, so the static LanbeBexFactory.mLocation holds this fix even when
        // saving fails.
        LanbeBexFactory.mLocation = location;
        try {
            // The isGpsEnabled value read at this moment decides the row's GPS state.
            saveLocation(location, mLanbeBexFactory.getPreferences(), mLanbeBexFactory.getDriverLocationDao(), isGpsEnabled(), false);
        } catch (SQLException e) {
            // A failed insert is only logged; by then the preferences have already been written.
            LanbeBexLogger.getInstance().getLog().error("LanbeBexLocationService::location not saved", e);
        }
    }

    private void requestLocationUpdates() {
        // Registers at most once per service instance; when this returns early for lack of
        // permission, mGpsCheck tries again every 30 s.
        if (mUpdatesRequested || mLocationManager == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::no location permission");
            return;
        }
        try {
            // Uses only the GPS provider, with no minimum distance, and delivers on the main
            // looper, the same thread mGpsCheck runs on.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, 0, mLocationListener, Looper.getMainLooper());
            mUpdatesRequested = true;
            LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::GPS updates requested");
        } catch (IllegalArgumentException | SecurityException e) {
            // mUpdatesRequested stays false here, so the periodic check tries again.
            LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::GPS updates not available: " + e);
        }
    }

    private void updateGpsStatus() {
        // Only ever lowers the status: OFF when the provider is disabled, CLAMPING when no fix has
        // come for over 60 s; otherwise it keeps whatever onNewFix set.
        if (!isGpsEnabled()) {
            setGpsStatus(RentMeterEnums.LanbeBexGPSStatus.OFF);
        } else if (mLastFixTime == 0 || SystemClock.elapsedRealtime() - mLastFixTime > FIX_MAX_AGE) {
            setGpsStatus(RentMeterEnums.LanbeBexGPSStatus.CLAMPING);
        }
    }

    private boolean isGpsEnabled() {
        try {
            return mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (IllegalArgumentException e) {
            // A provider the device doesn't know counts as disabled.
            return false;
        }
    }

    private static void setGpsStatus(RentMeterEnums.LanbeBexGPSStatus status) {
        // Enum constants compare by identity; only a real change is logged and written.
        if (Constants.KEY_GPS_STATUS != status) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::GPS status " + Constants.KEY_GPS_STATUS + " -> " + status);
            Constants.KEY_GPS_STATUS = status;
        }
    }

    private void startInForeground() {
        // Before Android 8 the service creates no channel and is not moved to the foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        // A silent, low-importance channel; on a locked screen its notification hides its content.
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle("Tracking Location")
                .setOngoing(true)
                .build();
        try {
            // From Android 13 on, location is given explicitly as the foreground service type.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startForeground(NOTIFICATION_ID, notification);
            } else {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            }
        } catch (RuntimeException e) {
            // If the system refuses, the service keeps running without foreground status and only
            // logs the refusal.
            LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::not in foreground: " + e);
        }
    }

    private static RentMeterEnums.ApplicationStates applicationState() {
        if (sContext == null) {
            return null;
        }
        try {
            // Any runtime failure while reading the database is treated as an unknown state.
            return RentMeterDBHandler.getInstance(sContext).getApplicationState();
        } catch (RuntimeException e) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexLocationService::application state unknown: " + e);
            return null;
        }
    }

    private static String dutyState(RentMeterEnums.ApplicationStates state, SharedPreferences prefs) {
        // Before the ride starts, the state is arrived once Reached_pickpoint_count is above 0 and
        // dispatch until then; null and any other state give an empty string.
        if (RentMeterEnums.ApplicationStates.PASSENGER_PICKUP.equals(state)
                || RentMeterEnums.ApplicationStates.DRIVER_STARTED.equals(state)) {
            return prefs.getInt("Reached_pickpoint_count", 0) > 0 ? "arrived" : "dispatch";
        } else if (RentMeterEnums.ApplicationStates.PASSENGER_STARTED.equals(state)) {
            return "pickup";
        } else if (RentMeterEnums.ApplicationStates.BILLING_CALCULATING.equals(state)) {
            return "drop";
        }
        return "";
    }

    private static String gpsState(boolean isGpsAvailable) {
        // GPS off gives off whatever the status; GPS on with no status yet gives unknown.
        if (!isGpsAvailable || Constants.KEY_GPS_STATUS == null) {
            return isGpsAvailable ? "unknown" : "off";
        }
        // Every other status, OFF included, maps to off.
        switch (Constants.KEY_GPS_STATUS) {
            case CLAMPED:
                return "clamped";
            case CLAMPING:
                return "clamping";
            default:
                return "off";
        }
    }

    private static String networkType() {
        if (sContext == null) {
            return "unknown";
        }
        try {
            String state = LanbeBexUtility.getNetworkState(sContext);
            // A null or failing network lookup becomes unknown.
            return state == null ? "unknown" : state;
        } catch (RuntimeException e) {
            return "unknown";
        }
    }

    private static float batteryPercentage() {
        if (sContext == null) {
            return 0f;
        }
        try {
            // A null receiver registers nothing; the call only returns the last sticky battery
            // intent.
            Intent battery = sContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null) {
                return 0f;
            }
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // For example, level 45 on a scale of 50 gives 90.0; missing extras give 0.
            return level >= 0 && scale > 0 ? level * 100f / scale : 0f;
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    private static double parseDistance(String distance) {
        // A blank or unparsable stored distance gives 0, so the next added distance starts a new
        // total.
        if (distance == null || distance.trim().isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(distance);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
