/*
 * Starts vendor onboarding from the login screen and tests the personal-details form that creates
 * the vendor. startVendorOnboarding opens the onboarding options, picks the vendor radio button,
 * submits, and follows to OnBoardPersonActivity, whose intent carries the data the login screen
 * fetched. fill enters a full set of details, with only the first name and mobile varying. Tests
 * check the intent extras, the store's new vendor with its local profile row, and refusals for a
 * missing name or a used mobile.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.model.CityInfo;
import com.lanbebex.carzonrent.model.OnBoardProfile;
import com.lanbebex.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start onboarding from the login screen, submit personal details (creates the vendor). */
public class OnBoardPersonActivityTest extends OnboardingTestBase {

    /** The login screen fetches the onboarding data and opens the personal-details screen with it. */
    private OnBoardPersonActivity startVendorOnboarding() throws InterruptedException {
        // Same grants as in LoginActivityTest, held before the login screen launches.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.onboard_show_options).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        ((RadioButton) login.findViewById(R.id.vendorOnBoard)).setChecked(true);
        // The login screen fetches the onboarding data and starts the next screen asynchronously,
        // and follow waits for that.
        login.findViewById(R.id.onBoardSubmit).performClick();
        return follow(login, OnBoardPersonActivity.class);
    }

    private void fill(OnBoardPersonActivity screen, String first, String mobile) {
        ((EditText) screen.findViewById(R.id.firstName)).setText(first);
        ((EditText) screen.findViewById(R.id.lastName)).setText("Khanna");
        ((EditText) screen.findViewById(R.id.vendorName)).setText("Khanna Tours");
        ((EditText) screen.findViewById(R.id.emailId)).setText("khanna@example.com");
        ((EditText) screen.findViewById(R.id.mobileNumber)).setText(mobile);
        ((Spinner) screen.findViewById(R.id.spinnerCity)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.spinnerLanguage)).setSelection(2);
        // Lets the relationship-manager spinner take its items after the city and language picks;
        // index 2 is expected to be manager 502.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.spinnerRM)).setSelection(2);
    }

    @Test
    public void loginScreenStartsVendorOnboardingWithTheServersData() throws Exception {
        OnBoardPersonActivity screen = startVendorOnboarding();

        // Delhi is first in the cityList extra but at position 1 in the city spinner, so list
        // index and spinner position differ by one.
        CityInfo city = (CityInfo) screen.getIntent().getExtras().getParcelableArray("cityList")[0];
        assertEquals("Delhi", city.getCityName());
        assertEquals("on_board_vendor", screen.getIntent().getStringExtra("user"));
        assertEquals("Delhi", ((Spinner) screen.findViewById(R.id.spinnerCity)).getItemAtPosition(1));
        // The static onboarding data is requested with GET.
        assertEquals("GET", server.lastReceived("GetStaticDataForVendorOnboarding").httpMethod());
    }

    @Test
    public void personalDetailsCreateTheVendorAndOpenItsDocuments() throws Exception {
        OnBoardPersonActivity screen = startVendorOnboarding();
        fill(screen, "Dev", "9876500001");
        screen.findViewById(R.id.submitPersonDetail).performClick();

        // A successful submit opens OnBoardVendorActivity; the city at position 1 is stored as
        // cityId 2, language position 2 as Hindi.
        follow(screen, OnBoardVendorActivity.class);
        assertEquals("Personal details submitted successfully", ShadowToast.getTextOfLatestToast());
        Store.Vendor vendor = server.store().vendorByUserId("9876500001");
        assertEquals("Khanna Tours", vendor.name);
        assertEquals(2, vendor.cityId);
        assertEquals(502, vendor.relationshipManagerId);
        assertEquals("Hindi", vendor.preferredLanguage);
        OnBoardProfile profile = app.getOnBoardProfileDao().queryForAll().get(0);
        assertEquals(vendor.id, profile.getVendorId());
        assertEquals("Delhi", profile.getCity());
    }

    @Test
    public void personalDetailsNeedANameAndAnUnusedMobileNumber() throws Exception {
        OnBoardPersonActivity screen = startVendorOnboarding();
        // An empty first name is refused on the device before RegisterNewVendor is sent.
        fill(screen, "", "9876500001");
        screen.findViewById(R.id.submitPersonDetail).performClick();
        assertEquals("First name is missing", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastReceived("RegisterNewVendor"));

        // 9811100001 is already a user id in the store, so the server refuses; no profile row is
        // saved and the screen stays open.
        fill(screen, "Dev", "9811100001");
        screen.findViewById(R.id.submitPersonDetail).performClick();
        await(() -> ShadowToast.getTextOfLatestToast().contains("already registered"));
        assertEquals("Mobile number 9811100001 is already registered.", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getOnBoardProfileDao().queryForAll().isEmpty());
        assertFalse(screen.isFinishing());
    }
}
