/*
 * Exercises the location pipeline under Robolectric. A chauffeur is logged in with a duty slip and
 * GPS permission, and LanbeBexLocationService is started. Simulated GPS fixes are then stored as
 * DriverLocation rows, and calling the location alarm's receiver and UpdateLocationService uploads
 * them to the test server's track for car 3001. A second case removes the network so the rows stay
 * in place. A third makes the last GPS change look ten minutes old, so location_check_job stores
 * the network provider's last known fix instead.
 */
package com.lanbebex.carzonrent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.LoggedInChauffeur;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.broadcast.LocationDistributorReceiever;
import com.lanbebex.carzonrent.model.DriverLocation;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.server.Store;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The device's fixes reach LanbeBexLocationService's listener, the location alarm's receiver uploads them. */
public class LanbeBexLocationServiceTest extends ServerTestBase {

    @Before
    public void logInOnDuty() {
        LoggedInChauffeur.logIn(server, app);
        // The duty slip number saved here is what the uploaded track points carry as dutySlipNo,
        // checked against "900101" below.
        app.getPreferences().edit().putString("cor_duty_slip", "900101").commit();
        // Permission and an enabled GPS provider are both set before the service is started below,
        // so they hold from its first command on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Creating and starting the service once here means every test begins with the service
        // already running before any fix is simulated.
        Robolectric.buildService(LanbeBexLocationService.class).create().startCommand(0, 1);
    }

    /** The location host's part: a GPS fix delivered to the listeners the app registered. */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(8f);
        // Wall-clock and elapsed-realtime stamps are both set to now, as a fix from a live
        // provider would carry them.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered with the shadow
        // LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the next fix comes after the 5 s interval asked for
    }

    /** The location alarm fires: its receiver enqueues UpdateLocationService, which the system then runs. */
    private void alarmFires() {
        // The receiver is called directly with an explicit intent, standing in for the alarm's
        // broadcast.
        new LocationDistributorReceiever().onReceive(app, new Intent(app, LocationDistributorReceiever.class));
        // Nothing schedules the enqueued work here, so the test builds UpdateLocationService and
        // calls onHandleWork itself on the test thread.
        Robolectric.buildService(UpdateLocationService.class).create().get().onHandleWork(new Intent());
    }

    @Test
    public void fixesAreStoredAndTheAlarmUploadsThemToTheCarsTrack() throws Exception {
        fix(28.6129, 77.2295);
        fix(28.6140, 77.2300);
        // KEY_GPS_STATUS is a static field in Constants, so it shows the state left by handling
        // the fixes just delivered.
        assertEquals(RentMeterEnums.LanbeBexGPSStatus.CLAMPED, Constants.KEY_GPS_STATUS);
        // Two fixes delivered six seconds apart give two stored rows; the upload must clear
        // exactly these.
        assertEquals(2, app.getDriverLocationDao().queryForAll().size());

        alarmFires();

        // The test server keeps one list of posted points per car id; 3001 is the logged-in
        // chauffeur's car.
        List<Map<String, String>> track = server.store().carTracks.get(3001);
        assertEquals(2, track.size());
        assertEquals("900101", track.get(1).get("dutySlipNo"));
        // The car's current position must match the later fix, 28.6140/77.2300, not the first one.
        Store.Car car = server.store().car(3001);
        assertEquals(28.6140, car.lat, 1e-6);
        assertEquals(77.2300, car.lng, 1e-6);
        // Uploaded rows are deleted locally, and a positive last_hb_time records that the upload
        // went through.
        assertEquals(0, app.getDriverLocationDao().queryForAll().size());
        assertTrue(app.getPreferences().getLong("last_hb_time", 0) > 0);
    }

    @Test
    public void withoutNetworkTheFixesAreKeptForLater() throws Exception {
        fix(28.6129, 77.2295);
        // The network manager is called after the active network is removed, so the upload runs
        // against the new state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LanbeBexNetworkManager.getInstance(app).setNetworkAvailability();

        alarmFires();

        // No request reached the test server, and the single stored fix is kept for a later
        // upload.
        assertEquals(null, server.lastReceived(""));
        assertEquals(1, app.getDriverLocationDao().queryForAll().size());
    }

    @Test
    public void whenGpsIsSilentTheLocationCheckWorkStoresTheNetworkFix() throws Exception {
        // cor_location_change_time is in seconds; subtracting 600 makes the last GPS change ten
        // minutes old.
        app.getPreferences().edit().putLong("cor_location_change_time", System.currentTimeMillis() / 1000 - 600).commit();
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(28.5355);
        network.setLongitude(77.3910);
        network.setAccuracy(120f);
        // Only the network provider has a last known fix, at 120 m accuracy, so any stored row
        // must come from it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);

        // Starting LanbeBexService enqueues location_check_job; the test driver then marks its
        // constraints and delay as met so WorkManager runs it.
        Robolectric.buildService(LanbeBexService.class).create().startCommand(0, 1);
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("location_check_job").get()) {
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(info.getId());
            WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
        }

        List<DriverLocation> stored = app.getDriverLocationDao().queryForAll();
        assertEquals(1, stored.size());
        // Latitude is stored as a string, so it is compared as text.
        assertEquals("28.5355", stored.get(0).getLatitude());
    }
}
