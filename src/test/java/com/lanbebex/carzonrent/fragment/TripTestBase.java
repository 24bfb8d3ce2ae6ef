/*
 * Base class for the trip-screen tests. Before each test it grants location permissions, writes
 * the preferences of running duty 900101, sets the server duty to Started, clears the
 * SessionManager flags and starts LanbeBexLocationService. After each test it destroys that
 * service and resets the static location fields. openTripScreen stores the trip state and then
 * launches CorMainActivity. Locations come in two ways: gpsFix goes through Robolectric's
 * LocationManager shadow, and fusedFix calls the LocationCallback that ShadowLocationServices
 * captured from the proxy client it handed the app, so fusedFix needs a registration to have
 * happened first.
 */
package com.lanbebex.carzonrent.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.service.LanbeBexLocationService;
import com.lanbebex.carzonrent.session.SessionManager;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.RentMeterEnums;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.util.Collections;

/**
 * A running duty 900101 of car DL01AB1234 (the state the start of a duty leaves), the location service
 * fed by Robolectric's location shadow, and the device's fused-location host played by the test.
 */
@Config(shadows = TripTestBase.ShadowLocationServices.class)
public abstract class TripTestBase extends ServerTestBase {

    /**
     * The booking id, also used as the server duty key through Long.parseLong.
     */
    static final String BOOKING = "900101";
    /** The pick-up point of duty 900101 in the server seed. */
    static final double PICKUP_LAT = 28.5550, PICKUP_LNG = 77.0844;

    private ServiceController<LanbeBexLocationService> locationService;
    protected CorMainActivity activity;

    @Before
    public void runningDuty() {
        // Both permissions are granted before the service starts so location access is allowed
        // from the outset.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The running_duty JSON sets CityLat/CityLon equal to the pick-up point, so here the city
        // centre and the pick-up coincide.
        app.getPreferences().edit().putString("device_id", "DL01AB1234").putString("login_id", "70001")
                .putString("car_id", "3001").putString("car_status", "1").putString("cor_duty_slip", BOOKING)
                .putString("running_duty", "{\"bookingId\":\"" + BOOKING + "\",\"GuestName\":\"Priya Mehta\","
                        + "\"MobileNo\":\"9899000001\",\"PickUpAdd\":\"Terminal 3, IGI Airport, New Delhi\","
                        + "\"ChauffeurMobileNo\":\"9810000001\",\"PickupLat\":\"" + PICKUP_LAT + "\",\"PickupLon\":\"" + PICKUP_LNG + "\","
                        + "\"CityLat\":" + PICKUP_LAT + ",\"CityLon\":" + PICKUP_LNG + ","
                        + "\"PickupDate\":\"01/01/2020 10:00:00 AM\",\"DutyType\":\"Airport transfer\"}")
                .apply();
        server.store().duty(Long.parseLong(BOOKING)).status = "Started";
        // Clears the callback captured in an earlier test, since the field is static.
        ShadowLocationServices.callback = null;
        // SessionManager is one instance per process: what an earlier test left there is cleared.
        SessionManager session = SessionManager.getInstance(app);
        session.setOdometerStatus(false);
        session.setStartOdometerStatus(false);
        session.setEndOdometerStatus(false);
        session.setBookingStatus(false);
        session.setCurrentOTP("");
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
        locationService = Robolectric.buildService(LanbeBexLocationService.class).create().startCommand(0, 1);
    }

    @After
    public void stopLocation() {
        locationService.destroy();
        // These statics outlive a test; resetting them makes the next test start with GPS off and
        // no stored location.
        Constants.KEY_GPS_STATUS = RentMeterEnums.LanbeBexGPSStatus.OFF;
        LanbeBexLocationService.lastKnownLocationWhenNoDuty = null;
        com.lanbebex.carzonrent.LanbeBexFactory.mLocation = null;
    }

    /** Opens the home in the given trip state; CorMainActivity restores the trip screen. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T openTripScreen(RentMeterEnums.ApplicationStates state) {
        // The state is written before launch so the activity finds it when it restores the trip
        // screen.
        RentMeterDBHandler.getInstance(app).updateApplicationState(state);
        activity = launch(CorMainActivity.class);
        // Idles the main looper so the restoring fragment transaction has run before the frame
        // container is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Unchecked cast: the caller's T must match the fragment restored for the given state.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** A GPS fix, as the device's GPS would give it to the location service. */
    protected void gpsFix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix gets an accuracy of 5 m and the current time, as a real GPS fix carries.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered with the LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idles the main looper so those listeners run before the test continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The fused-location host hands its first fix to the callback the app registered. */
    protected void fusedFix(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Throws NullPointerException if the app has not registered a callback yet.
        ShadowLocationServices.callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    /** Plays the device's fused-location host: keeps the callback the app registers. */
    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        /**
         * Static and shared by every proxy client, so the latest registration wins.
         */
        static LocationCallback callback;

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            return client();
        }

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return client();
        }

        private static FusedLocationProviderClient client() {
            // Each call on the proxy records any LocationCallback argument. A method whose return
            // type accepts a Task gets a completed Task with a null result; every other method
            // returns null.
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                        if (args != null) {
                            for (Object arg : args) if (arg instanceof LocationCallback) callback = (LocationCallback) arg;
                        }
                        return method.getReturnType().isAssignableFrom(com.google.android.gms.tasks.Task.class)
                                ? Tasks.forResult(null) : null;
                    });
        }
    }
}
