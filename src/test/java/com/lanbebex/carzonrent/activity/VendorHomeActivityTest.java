/*
 * Tests the vendor home dashboard and vendor logout against the test server. The vendor's car list
 * in the session decides which tiles are visible. Logout must confirm with the server before the
 * session is cleared and the login screen opens. When the server refuses, nothing is cleared and
 * the home stays open.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.util.RentMeterEnums;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The vendor home dashboard, vendor logout. */
public class VendorHomeActivityTest extends ServerTestBase {

    @Test
    public void theDashboardShowsTheTilesOfAVendorWithCars() {
        VendorSession.start(app, VendorSession.CARS);
        VendorHomeActivity activity = launch(VendorHomeActivity.class);
        // Each of the four tiles must be visible when the vendor has cars.
        for (int tile : new int[]{R.id.upcomingDutyView, R.id.allocateDutyToCabView, R.id.mappingCard, R.id.cabInformation}) {
            assertEquals(View.VISIBLE, activity.findViewById(tile).getVisibility());
        }
        // The launch must keep the VENDOR_USER state that the session helper set.
        assertEquals(RentMeterEnums.ApplicationStates.VENDOR_USER, RentMeterDBHandler.getInstance(app).getApplicationState());
    }

    @Test
    public void aVendorWithoutCarsSeesNoDutyOrCabTiles() {
        // An empty car list hides the duty and cab tiles but keeps the mapping tile.
        VendorSession.start(app, "[]");
        VendorHomeActivity activity = launch(VendorHomeActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.upcomingDutyView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cabInformation).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mappingCard).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheLogin() throws Exception {
        VendorSession.start(app, VendorSession.CARS);
        // The server records active vendor logins, and a successful logout must remove 2001 from
        // them.
        server.store().vendorLogins.add(2001);
        VendorHomeActivity activity = launch(VendorHomeActivity.class);
        activity.findViewById(R.id.imgLogOut).performClick();
        // Confirms the logout question; the request and navigation follow asynchronously.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2001", server.lastReceived("LogoutAsVendor").get("carVendorId"));
        assertFalse(server.store().vendorLogins.contains(2001));
        // The default true makes the check fail when the key is missing, so logout must write
        // false explicitly.
        assertFalse(app.getPreferences().getBoolean("vendor_login", true));
        assertEquals("", app.getPreferences().getString("car_id", null));
        assertEquals(RentMeterEnums.ApplicationStates.INITIALISATION, RentMeterDBHandler.getInstance(app).getApplicationState());
    }

    @Test
    public void aRefusedLogoutKeepsTheSession() throws Exception {
        VendorSession.start(app, VendorSession.CARS);
        // Switches the session to a vendor id the server does not know, so the logout request is
        // refused.
        app.getPreferences().edit().putString("car_id", "2999").apply();
        VendorHomeActivity activity = launch(VendorHomeActivity.class);
        activity.findViewById(R.id.imgLogOut).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unknown vendor 2999.", ShadowToast.getTextOfLatestToast());
        // After a refusal no activity is started and the vendor_login flag stays true.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertTrue(app.getPreferences().getBoolean("vendor_login", false));
    }
}
