/*
 * Tests the vendor profile screen, opened from the home's vendor detail tile. It fetches the
 * vendor record from the server using the id stored in the session. Empty fields in that record
 * are shown as "Unknown".
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;

import org.junit.Test;

/** The vendor opens the own profile from the home screen. */
public class VendorProfileTest extends ServerTestBase {

    /**
     * Starts no session itself, so each test calls VendorSession.start first.
     */
    private VendorProfile openProfile() throws Exception {
        VendorHomeActivity home = launch(VendorHomeActivity.class);
        home.findViewById(R.id.vendorDetailView).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return launch(VendorProfile.class, shadowOf(home).getNextStartedActivity());
    }

    private static String text(VendorProfile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheVendorRecord() throws Exception {
        VendorSession.start(app, VendorSession.CARS);
        VendorProfile profile = openProfile();
        // The vendor id comes from the session's car_id preference.
        assertEquals("2001", server.lastReceived("GetVendorInfo").get("CarVendorId"));
        assertEquals("Sharma Travels", text(profile, R.id.name));
        assertEquals("New Delhi", text(profile, R.id.city));
        assertEquals("Rina Bose", text(profile, R.id.rmName));
        assertEquals("Mohan Sharma", text(profile, R.id.contactName));
        // The background must hold a decoded bitmap, not merely any drawable.
        assertNotNull(((BitmapDrawable) ((ImageView) profile.findViewById(R.id.background)).getDrawable()).getBitmap());
    }

    @Test
    public void emptyFieldsShowAsUnknown() throws Exception {
        VendorSession.start(app, "[]");
        // Points the session at vendor 2002, whose city and phone the screen then shows as
        // Unknown.
        app.getPreferences().edit().putString("car_id", "2002").apply();
        VendorProfile profile = openProfile();
        assertEquals("Gupta Cabs", text(profile, R.id.name));
        assertEquals("Unknown", text(profile, R.id.city));
        assertEquals("Unknown", text(profile, R.id.phone));
    }
}
