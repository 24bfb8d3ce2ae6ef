/*
 * Walks from the vendor home through the cab list and a cab's profile to the tracking screen, then
 * checks what that screen shows for each of two cabs. For the first cab the test edits the stored
 * model before the walk, so the expected text can only come from a GetCarStatus request carrying
 * the vendor and car ids. For the second cab the screen shows the no-device message, hides the map
 * and sends no GetCarStatus request.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;

import org.junit.Test;

/** The vendor tracks a cab from its profile; the car's state comes from the server's store. */
public class TrackVehicleTest extends ServerTestBase {

    /**
     * Robolectric records started activities but does not launch them, so each hop reads the
     * intent the previous screen started and launches it by hand. The row index picks which cab in
     * the list is tracked.
     */
    private TrackVehicle trackFromCabProfile(int row) throws Exception {
        VendorSession.start(app, VendorSession.CARS);
        VendorHomeActivity home = launch(VendorHomeActivity.class);
        home.findViewById(R.id.cabInformation).performClick();
        CabListActivity list = launch(CabListActivity.class, shadowOf(home).getNextStartedActivity());
        ListView cabs = list.findViewById(R.id.cabList);
        // getView builds the row outside any layout, and clicking it fires the row's own listener.
        // The profile starts only after that work finishes, hence the await.
        cabs.getAdapter().getView(row, null, cabs).performClick();
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        UserProfileActivity profile = launch(UserProfileActivity.class, shadowOf(list).getNextStartedActivity());
        profile.findViewById(R.id.trackCab).performClick();
        Intent track = shadowOf(profile).getNextStartedActivity();
        return launch(TrackVehicle.class, track);
    }

    @Test
    public void trackingShowsTheCarsStoredState() throws Exception {
        server.store().car(3001).model = "Toyota Innova Hycross";
        TrackVehicle track = trackFromCabProfile(0);
        TextView model = track.findViewById(R.id.modelName);
        // Waiting on the edited word, not just any text, ties the check to the server's answer
        // rather than to whatever the field held first.
        await(() -> model.getText().toString().contains("Hycross"));
        assertEquals("Model: Toyota Innova Hycross", model.getText().toString());
        assertEquals("Device Id: DL01AB1234", ((TextView) track.findViewById(R.id.deviceId)).getText().toString());
        assertEquals("2001", server.lastReceived("GetCarStatus").get("carVendorId"));
        assertEquals("3001", server.lastReceived("GetCarStatus").get("carId"));
    }

    @Test
    public void aCarWithoutTheAppIsNotTracked() throws Exception {
        TrackVehicle track = trackFromCabProfile(1);
        assertEquals(View.VISIBLE, track.findViewById(R.id.error_message_display).getVisibility());
        assertEquals(track.getString(R.string.cab_no_active_device),
                ((TextView) track.findViewById(R.id.error_message_display)).getText().toString());
        assertEquals(View.GONE, track.findViewById(R.id.map).getVisibility());
        // Null means the server recorded no GetCarStatus request at all.
        assertNull(server.lastReceived("GetCarStatus"));
    }
}
