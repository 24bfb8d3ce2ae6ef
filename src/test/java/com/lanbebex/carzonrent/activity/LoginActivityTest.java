/*
 * Drives the real login screen against the test server from ServerTestBase and checks what reaches
 * the server, shared preferences and the local database. Each test calls open first to set the
 * Android ID and grant permissions, then clicks a button on the activity. Dialog flows go through
 * fillDialog, and awaitNewDialog waits for the reply dialog that takes the form's place once the
 * request is done. Two device IDs are used: REGISTERED_DEVICE, which the login tests expect the
 * store to know, and 0f0e0d0c0b0a0908, which the store has not bound and which serves for
 * registration and refusal.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.util.RentMeterEnums;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register the device, chauffeur login, vendor login, through the real LoginActivity. */
public class LoginActivityTest extends ServerTestBase {

    /**
     * Android ID the store already binds to a car; chauffeur login with it stores car 3001, and
     * the login request sends it as IMEINumber.
     */
    private static final String REGISTERED_DEVICE = "a1b2c3d4e5f60718";

    /**
     * Puts the ID into secure settings before launch, so the activity reads this value when it
     * starts; background location and notifications are granted up front so they are held from the
     * first frame.
     */
    private LoginActivity open(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        return launch(LoginActivity.class);
    }

    /**
     * Fills one or two EditTexts in the latest AlertDialog and clicks btnCarRegisterSubmit; a
     * field2 of 0 skips the second field, as the car form has one input. The vendor login form is
     * submitted through the same button id, so both layouts must share it.
     */
    private AlertDialog fillDialog(int field1, String value1, int field2, String value2) {
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(field1)).setText(value1);
        if (field2 != 0) {
            ((EditText) form.findViewById(field2)).setText(value2);
        }
        form.findViewById(R.id.btnCarRegisterSubmit).performClick();
        return form;
    }

    /**
     * Waits until the latest dialog is neither the submitted form nor a ProgressDialog; testing
     * only for a different dialog would return the spinner shown while the request runs, not the
     * answer.
     */
    private AlertDialog awaitNewDialog(AlertDialog old) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != old
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void registeringACarNumberBindsThisDevice() throws Exception {
        // An unbound device registers car DL01CD5678; afterwards the store maps this ID to car
        // 3002 and the request carried the typed number as CarRegnNo.
        LoginActivity activity = open("0f0e0d0c0b0a0908");
        activity.findViewById(R.id.chauffeurRegister).performClick();
        AlertDialog form = fillDialog(R.id.inputCarRegNumber, "DL01CD5678", 0, null);

        AlertDialog answer = awaitNewDialog(form);
        assertEquals("Successfully registered.", shadowOf(answer).getMessage().toString());
        assertEquals(3002, server.store().device("0f0e0d0c0b0a0908").carId);
        assertEquals("DL01CD5678", server.lastReceived("RegisterDriverMobileWithOTP").get("CarRegnNo"));
    }

    @Test
    public void registrationFailuresAreShown() throws Exception {
        LoginActivity activity = open("0f0e0d0c0b0a0908");
        activity.findViewById(R.id.chauffeurRegister).performClick();
        // An empty number is refused on the device: only the enter_car_number toast appears and
        // the server receives nothing.
        fillDialog(R.id.inputCarRegNumber, "", 0, null);
        assertEquals(activity.getString(R.string.enter_car_number), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received().isEmpty());

        activity.findViewById(R.id.chauffeurRegister).performClick();
        // An unknown number reaches the server; the answer dialog quotes it back and the store
        // still has no binding for the device.
        AlertDialog form = fillDialog(R.id.inputCarRegNumber, "XX00ZZ0000", 0, null);
        AlertDialog answer = awaitNewDialog(form);
        assertTrue(shadowOf(answer).getMessage().toString().contains("XX00ZZ0000"));
        assertNull(server.store().device("0f0e0d0c0b0a0908"));
    }

    @Test
    public void chauffeurLoginStoresTheSessionAndOpensTheHome() throws Exception {
        LoginActivity activity = open(REGISTERED_DEVICE);
        activity.findViewById(R.id.chauffeurLogin).performClick();

        // Login completes asynchronously, so the test waits until the next activity is queued
        // before taking the intent.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CorMainActivity.class.getName(), next.getComponent().getClassName());
        // The stored session for this device is car 3001, a non-empty login_id, chauffeur 4001,
        // one FloatingButtonEnabled configuration row and the JOB_NOT_ASSIGNED state.
        assertEquals("3001", app.getPreferences().getString("car_id", ""));
        assertFalse(app.getPreferences().getString("login_id", "").isEmpty());
        assertEquals(4001, app.getPreferences().getInt("chauffeur_id", 0));
        assertEquals(1, app.getApplicationConfigurationDao().queryForEq("Key", "FloatingButtonEnabled").size());
        assertEquals(RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED,
                RentMeterDBHandler.getInstance(app).getApplicationState());
        assertEquals(REGISTERED_DEVICE, server.lastReceived("LoginAsChauffeur").get("IMEINumber"));
    }

    @Test
    public void anUnregisteredDeviceCannotLogIn() throws Exception {
        LoginActivity activity = open("0f0e0d0c0b0a0908");
        activity.findViewById(R.id.chauffeurLogin).performClick();

        // For the unbound ID the only outcome is a "not registered" toast: no activity is started
        // and login_id keeps its empty default.
        await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not registered"));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals("", app.getPreferences().getString("login_id", ""));
    }

    @Test
    public void vendorLoginStoresTheVendorAndOpensTheVendorHome() throws Exception {
        LoginActivity activity = open(REGISTERED_DEVICE);
        activity.findViewById(R.id.vendorLogin).performClick();
        // vendor1 with 1234 is accepted; car_id then holds 2001 and vendor_cars lists DL01AB1234.
        fillDialog(R.id.inputUserName, "vendor1", R.id.inputPassword, "1234");

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VendorHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(app.getPreferences().getBoolean("vendor_login", false));
        assertEquals("2001", app.getPreferences().getString("car_id", ""));
        assertTrue(app.getPreferences().getString("vendor_cars", "").contains("DL01AB1234"));
    }

    @Test
    public void vendorLoginRejectsBadPasswords() throws Exception {
        LoginActivity activity = open(REGISTERED_DEVICE);
        activity.findViewById(R.id.vendorLogin).performClick();
        // "abc" fails the local check, giving the invalid_password toast without any request.
        fillDialog(R.id.inputUserName, "vendor1", R.id.inputPassword, "abc");
        assertEquals(activity.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received().isEmpty());

        activity.findViewById(R.id.vendorLogin).performClick();
        // "9999" passes the local check and is refused by the server instead.
        fillDialog(R.id.inputUserName, "vendor1", R.id.inputPassword, "9999");
        // Both conditions are needed because the toast from the local refusal is still the latest
        // one until the server's reply adds a second.
        await(() -> !server.received().isEmpty() && ShadowToast.shownToastCount() > 1);
        assertEquals("Invalid user id or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(app.getPreferences().getBoolean("vendor_login", false));
    }
}
