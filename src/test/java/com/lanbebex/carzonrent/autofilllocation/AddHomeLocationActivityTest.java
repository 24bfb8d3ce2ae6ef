/*
 * Tests setting the car's home location from the device's GPS fix. The screen reads the last known
 * location when its current-location button is pressed. Saving sends the location to the server
 * for car 3001 and finishes the screen. Without a location, it shows a toast and sends nothing.
 */
package com.lanbebex.carzonrent.autofilllocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Set the car's home location, through AddHomeLocationActivity. */
public class AddHomeLocationActivityTest extends ServerTestBase {

    @Test
    public void theCurrentLocationBecomesTheCarsHome() throws Exception {
        // The permission and an enabled GPS provider are both needed before the screen will read
        // the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The device's GPS fix, which the location host would supply.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6129);
        fix.setLongitude(77.2295);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Opened from the intent that the home's home-location button starts.
        AddHomeLocationActivity activity = launch(AddHomeLocationActivity.class, fromHome(R.id.homeLocationButton));

        // Reading the fix is confirmed by a toast before anything is sent.
        activity.findViewById(R.id.btnCurrentLocation).performClick();
        assertEquals("We have successfully receive your location", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnAddDropLocation).performClick();

        // The screen finishes only after the server has saved the location.
        await(activity::isFinishing);
        assertEquals("Home location of DL01AB1234 saved.", ShadowToast.getTextOfLatestToast());
        Store.Car car = server.store().car(3001);
        // The coordinates must survive the round trip to within 1e-6 degrees.
        assertEquals(28.6129, car.homeLat, 1e-6);
        assertEquals(77.2295, car.homeLng, 1e-6);
        assertEquals("3001", server.lastReceived("UpdateCarHomeLocation").get("car_id"));
    }

    @Test
    public void nothingIsSentWithoutALocation() {
        // Launched directly, with no permission granted and no fix, so the address stays empty.
        AddHomeLocationActivity activity = launch(AddHomeLocationActivity.class);
        activity.findViewById(R.id.btnAddDropLocation).performClick();
        assertEquals("Enter Location", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.txt_address)).getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(server.lastReceived("UpdateCarHomeLocation"));
        // A null homeLat means the car's home was never set.
        assertTrue(server.store().car(3001).homeLat == null);
    }
}
