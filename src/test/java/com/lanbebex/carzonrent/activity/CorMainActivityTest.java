/*
 * Checks which screen the launcher picks from the shared preferences: no session, a vendor flag
 * with a car id, or a chauffeur's device, login and car ids.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;

import org.junit.Test;

/** The launcher routes by the stored session. */
public class CorMainActivityTest extends ServerTestBase {

    @Test
    public void withoutASessionTheLoginOpens() {
        CorMainActivity activity = launch(CorMainActivity.class);
        // A route away from the launcher is seen as the next started activity that the Robolectric
        // shadow recorded, not as a visible screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVendorSessionOpensTheVendorHome() {
        app.getPreferences().edit().putBoolean("vendor_login", true).putString("car_id", "2001").apply();
        CorMainActivity activity = launch(CorMainActivity.class);
        assertEquals(VendorHomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChauffeurSessionStaysOnTheChauffeurHome() {
        app.getPreferences().edit().putString("device_id", "DL01AB1234").putString("login_id", "70001")
                .putString("car_id", "3001").apply();
        CorMainActivity activity = launch(CorMainActivity.class);
        // The chauffeur case is checked through the launcher's own fragment container being
        // present, rather than through a started activity.
        assertNotNull(activity.findViewById(R.id.frame_container));
    }
}
