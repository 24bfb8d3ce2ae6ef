/*
 * Robolectric tests that start a vendor session, open the cab list from the vendor home screen,
 * and check what a row shows and where clicking it leads. openFromHome always goes through the
 * home's cab information button and launches the activity that click started. openRow builds a row
 * view straight from the list's adapter and clicks it. A known car is expected to open a profile
 * screen after its GetCabInfo reply, while a car the server rejects gets only a toast.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The vendor lists all cabs (refreshed from the server) and opens one. */
public class CabListActivityTest extends ServerTestBase {

    private CabListActivity openFromHome(String cars) {
        // The cars string is set up before the home is launched, so the list reads those cars when
        // it is created.
        VendorSession.start(app, cars);
        VendorHomeActivity home = launch(VendorHomeActivity.class);
        home.findViewById(R.id.cabInformation).performClick();
        // getNextStartedActivity takes the intent the click queued off the shadow, so each click's
        // intent can be read only once.
        return launch(CabListActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private void openRow(CabListActivity list, int position) {
        ListView cabs = list.findViewById(R.id.cabList);
        // Passing null as the convert view makes the adapter build a fresh row, which is enough to
        // fire its click handling without laying out the ListView.
        cabs.getAdapter().getView(position, null, cabs).performClick();
    }

    @Test
    public void theCabListRefreshesAndOpensACab() throws Exception {
        CabListActivity list = openFromHome(VendorSession.CARS);
        // Moving the main looper five minutes ahead lets a delayed refresh run; the await then
        // waits until the refreshed cars are saved under "vendor_cars".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        await(() -> app.getPreferences().getString("vendor_cars", "").contains("Mahipalpur"));
        ListView cabs = list.findViewById(R.id.cabList);
        TextView address = cabs.getAdapter().getView(0, null, cabs).findViewById(R.id.address);
        assertEquals("Mahipalpur, New Delhi", address.getText().toString());

        openRow(list, 0);
        // The profile starts only after the GetCabInfo reply arrives, so the test polls with peek,
        // which leaves the intent in place for the next line.
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent cab = shadowOf(list).getNextStartedActivity();
        assertEquals("3001", server.lastReceived("GetCabInfo").get("Carid"));
        UserProfileActivity profile = launch(UserProfileActivity.class, cab);
        assertEquals("DL01AB1234", ((TextView) profile.findViewById(R.id.registrationNumber)).getText().toString());
        assertEquals("9810000001", ((TextView) profile.findViewById(R.id.contactNumber)).getText().toString());
    }

    @Test
    public void aCabTheServerDoesNotKnowShowsItsMessage() throws Exception {
        // Car 3999 is not in the server's store, so GetCabInfo answers with an error message that
        // the list shows as a toast instead of opening a screen.
        CabListActivity list = openFromHome("[{\"device_id\":\"DL09ZZ0001\",\"car_id\":\"3999\",\"car_status\":1}]");
        openRow(list, 0);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Car 3999 does not exist.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).peekNextStartedActivity());
        assertTrue(server.lastReceived("GetCabInfo") != null);
    }
}
