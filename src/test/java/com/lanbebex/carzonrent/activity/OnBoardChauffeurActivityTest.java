/*
 * Tests chauffeur onboarding: personal details on OnBoardPersonActivity, then the driving licence
 * dialog and photo on OnBoardChauffeurActivity. Before each test the vendor preferences are set
 * for vendor 2001. The first test walks the whole path from the vendor home. The second opens the
 * licence screen directly, passing an OnBoardProfile and page count as extras, to check refusals.
 * submitLicence fills the number and date and submits.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.model.OnBoardProfile;
import com.lanbebex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The vendor onboards a chauffeur from the vendor home. */
public class OnBoardChauffeurActivityTest extends OnboardingTestBase {

    @Before
    public void vendorLoggedIn() {
        // Makes the screens act for vendor 2001, which the new chauffeur is assigned to.
        app.getPreferences().edit().putBoolean("vendor_login", true).putString("car_id", "2001").apply();
    }

    /**
     * A date is picked even for an empty number, so that refusal can only come from the missing
     * number.
     */
    private AlertDialog submitLicence(OnBoardChauffeurActivity screen, String licence) throws InterruptedException {
        screen.findViewById(R.id.licenseAdd).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.inputLicenseNumber)).setText(licence);
        pickDate(form);
        form.findViewById(R.id.licenseSubmit).performClick();
        return form;
    }

    @Test
    public void vendorRegistersAChauffeurAndUploadsHisLicence() throws Exception {
        VendorHomeActivity home = launch(VendorHomeActivity.class);
        home.findViewById(R.id.onBoardChauffeurCard).performClick();
        OnBoardPersonActivity person = follow(home, OnBoardPersonActivity.class);
        ((EditText) person.findViewById(R.id.firstName)).setText("Manoj");
        ((EditText) person.findViewById(R.id.lastName)).setText("Tiwari");
        ((EditText) person.findViewById(R.id.mobileNumber)).setText("9876500002");
        ((Spinner) person.findViewById(R.id.spinnerLanguage)).setSelection(1);
        person.findViewById(R.id.submitPersonDetail).performClick();

        OnBoardChauffeurActivity screen = follow(person, OnBoardChauffeurActivity.class);
        AlertDialog form = submitLicence(screen, "DL-0420110012345");
        takePhoto(screen, awaitDialog(form));
        await(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));

        // The new chauffeur is taken as the last entry in the store's chauffeur list.
        Store.Chauffeur chauffeur = server.store().chauffeurs.get(server.store().chauffeurs.size() - 1);
        assertEquals("Manoj Tiwari", chauffeur.name);
        assertEquals(2001, chauffeur.vendorId);
        assertEquals("DL-0420110012345", chauffeur.licenseNumber);
        assertNotNull(chauffeur.licenseExpiryDate);
        // The local licence row still reads Document upload pending after the one page arrived.
        assertEquals("Document upload pending", app.getOnBoardChauffeurDao().queryForAll().get(0).getLicenseState());
        Store.OnboardingDocument doc = server.store().onboardingDocuments.get(0);
        assertEquals(String.valueOf(chauffeur.id), doc.identifier);
        assertEquals("CHAUFFEUR_DOCUMENT", doc.type);
        assertEquals("LicenseCopy", doc.documentType);
    }

    @Test
    public void aLicenceMustBeGivenAndNotBeAnotherChauffeurs() throws Exception {
        // Gives chauffeur 4001 the licence the test later submits for 4004, so the server sees a
        // duplicate.
        server.store().chauffeur(4001).licenseNumber = "DL-0420110012345";
        // The profile stands for chauffeur 4004 of vendor 2001, as the person screen would pass it
        // on.
        OnBoardProfile person = new OnBoardProfile();
        person.setVendorId(2001);
        person.setVendorChauffeurId(4004);
        person.setCity("");
        Bundle extras = new Bundle();
        extras.putParcelable("person", person);
        extras.putParcelable("page_count", pageCount());
        OnBoardChauffeurActivity screen = open(OnBoardChauffeurActivity.class, extras);

        // An empty number is refused on the device and no update is sent.
        submitLicence(screen, "");
        assertEquals("Please enter license number", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastReceived("UpdateChauffeurDetails"));

        // This attempt reaches the server and is refused: 4004 keeps a null licence and no local
        // row is written.
        submitLicence(screen, "DL-0420110012345");
        await(() -> ShadowToast.getTextOfLatestToast().contains("already registered"));
        assertEquals("Driving licence DL-0420110012345 is already registered.", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().chauffeur(4004).licenseNumber);
        assertEquals(0, app.getOnBoardChauffeurDao().countOf());
    }
}
