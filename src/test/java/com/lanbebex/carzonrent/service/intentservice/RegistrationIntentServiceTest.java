package com.lanbebex.carzonrent.service.intentservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.lanbebex.carzonrent.LoggedInChauffeur;
import com.lanbebex.carzonrent.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J34: RegistrationIntentService (enqueued by CorMainActivity / VendorHomeActivity) sends the push token. */
public class RegistrationIntentServiceTest extends ServerTestBase {

    /** The push host's part: Firebase set up for the app, holding the token it issued to this device. */
    @Before
    public void pushHostIssuedToken() throws Exception {
        new java.io.File(app.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1077:android:f1ee7")
                .setProjectId("fleet-test").setApiKey("AIzaFleetTestKey00000000000000000000000").setGcmSenderId("1077").build());
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|1077|*",
                "{\"token\":\"tok-17\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
    }

    private void runService() {
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(new Intent());
    }

    @Test
    public void chauffeurTokenIsSaved() throws Exception {
        LoggedInChauffeur.logIn(server, app);

        runService();
        await(() -> server.store().pushTokens.containsKey("DL01AB1234"));

        assertEquals("tok-17", server.store().pushTokens.get("DL01AB1234").get("GCMKey"));
    }

    @Test
    public void vendorWithChangedPasswordIsToldSo() throws Exception {
        app.getPreferences().edit().putBoolean("vendor_login", true).putString("car_id", "2001")
                .putString("vendor_username", "vendor1").putString("vendor_password", "9999").commit();

        runService();
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Invalid UserName/Password. Please contact branch.", ShadowToast.getTextOfLatestToast());
    }
}
