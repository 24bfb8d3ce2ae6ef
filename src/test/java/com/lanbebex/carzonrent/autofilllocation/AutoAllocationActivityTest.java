/*
 * Tests adding a drop location during a trip. The test opens the trip's drop screen, picks the
 * second entry of its more-options list and builds the add-drop screen from the started intent.
 * The current GPS fix becomes the duty's drop point on the server. Without a fix, nothing is sent.
 */
package com.lanbebex.carzonrent.autofilllocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.fragment.PassengerDropFragment;
import com.lanbebex.carzonrent.fragment.TripTestBase;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.view.FloatingActionsMenu;
import com.lanbebex.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** "Add Drop Location" from the trip screen's more options. */
public class AutoAllocationActivityTest extends TripTestBase {

    private AutoAllocationActivity openFromTheDropScreen() {
        // The server status must match the PASSENGER_STARTED state in which the trip screen is
        // opened.
        server.store().duty(900101).status = "PassengerStarted";
        PassengerDropFragment screen = openTripScreen(RentMeterEnums.ApplicationStates.PASSENGER_STARTED);
        FloatingActionsMenu menu = screen.getView().findViewById(R.id.multipleActions);
        // The floating menu's last child is clicked before the more-options view.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        screen.getView().findViewById(R.id.moreOption).performClick();
        // Item 1 of the options dialog leads to AutoAllocationActivity, as the next assertion
        // checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoAllocationActivity.class.getName(), next.getComponent().getClassName());
        // Built from the queued intent, because Robolectric does not launch started activities
        // itself.
        return Robolectric.buildActivity(AutoAllocationActivity.class, next).setup().get();
    }

    @Test
    public void theCurrentLocationBecomesTheDropLocation() throws Exception {
        AutoAllocationActivity addDrop = openFromTheDropScreen();
        // The fix must be in place before the current-location button reads it.
        gpsFix(28.4950, 77.0895);
        addDrop.findViewById(R.id.btnCurrentLocation).performClick();
        addDrop.findViewById(R.id.btnAddDropLocation).performClick();

        await(addDrop::isFinishing);
        Store.Duty duty = server.store().duty(900101);
        assertEquals(28.4950, duty.dropLat, 1e-6);
        assertEquals(77.0895, duty.dropLng, 1e-6);
        // The drop update is sent for car 3001 of the signed-in session.
        assertEquals("3001", server.lastReceived("UpdateBookingEndDetails").get("CarId"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Drop location added"));
    }

    @Test
    public void withoutALocationNothingIsSent() throws Exception {
        AutoAllocationActivity addDrop = openFromTheDropScreen();
        addDrop.findViewById(R.id.btnAddDropLocation).performClick();
        // Without a location the screen stays open and no booking end details are sent.
        assertEquals("Enter Location", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastReceived("UpdateBookingEndDetails"));
        assertFalse(addDrop.isFinishing());
    }
}
