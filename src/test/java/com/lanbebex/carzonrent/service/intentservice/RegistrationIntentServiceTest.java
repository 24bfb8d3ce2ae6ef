/*
 * Covers push token registration. Setup seeds Firebase's local token store with "tok-17",
 * RegistrationIntentService runs once through onHandleWork, and the test waits for the token to
 * reach the test server. A logged-in chauffeur and a vendor account are stored under different
 * keys, and a vendor whose password the server rejects gets a toast instead.
 */
package com.lanbebex.carzonrent.service.intentservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lanbebex.carzonrent.LoggedInChauffeur;
import com.lanbebex.carzonrent.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** RegistrationIntentService (enqueued by CorMainActivity / VendorHomeActivity) sends the push token. */
public class RegistrationIntentServiceTest extends ServerTestBase {

    /** The push server's part: the token Google's servers issued to this device, in Firebase's own token store. */
    @Before
    public void pushServerIssuedToken() throws Exception {
        // Both the marker file in the no-backup directory and the preferences entry are written
        // before any test runs the service.
        new java.io.File(app.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|1077|*",
                "{\"token\":\"tok-17\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
    }

    private void runService() {
        // onHandleWork is called on the test thread; each test then waits for the server side to
        // show the result.
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(new Intent());
    }

    @Test
    public void chauffeurTokenIsSaved() throws Exception {
        LoggedInChauffeur.logIn(server, app);

        runService();
        await(() -> server.store().pushTokens.containsKey("DL01AB1234"));

        // The test server keys chauffeur tokens by "DL01AB1234" and keeps the token itself under
        // GCMKey.
        assertEquals("tok-17", server.store().pushTokens.get("DL01AB1234").get("GCMKey"));
    }

    @Test
    public void vendorTokenIsSaved() throws Exception {
        // There is no chauffeur login here: the vendor_login flag and car_id 2001 make the service
        // register as a vendor.
        app.getPreferences().edit().putBoolean("vendor_login", true).putString("car_id", "2001")
                .putString("vendor_username", "vendor1").putString("vendor_password", "1234").commit();

        runService();
        await(() -> server.store().pushTokens.containsKey("vendor:2001"));

        // Vendor tokens are keyed by "vendor:" followed by the car id.
        assertEquals("tok-17", server.store().pushTokens.get("vendor:2001").get("GCMKey"));
    }

    @Test
    public void vendorWithChangedPasswordIsToldSo() throws Exception {
        app.getPreferences().edit().putBoolean("vendor_login", true).putString("car_id", "2001")
                .putString("vendor_username", "vendor1").putString("vendor_password", "9999").commit();

        runService();
        // The test waits for any toast to appear, then checks its text.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Invalid UserName/Password. Please contact branch.", ShadowToast.getTextOfLatestToast());
    }
}
