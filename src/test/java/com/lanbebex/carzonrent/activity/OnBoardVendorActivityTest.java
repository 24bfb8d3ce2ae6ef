/*
 * Tests OnBoardVendorActivity's business details: the address with its photo, refusals of PAN
 * numbers, and Devanagari text. open builds the extras for vendor 2002 with a person, page count
 * and user type, and submit clicks a section's add button, types into its dialog input and presses
 * its submit. The address test continues into ImageActivity and finishes the document there.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.model.OnBoardProfile;
import com.lanbebex.carzonrent.model.OnBoardVendor;
import com.lanbebex.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The vendor's business details and documents. */
public class OnBoardVendorActivityTest extends OnboardingTestBase {

    /**
     * Existing store vendor whose fields the tests read back directly.
     */
    private static final int VENDOR = 2002;

    private OnBoardVendorActivity open() {
        OnBoardProfile person = new OnBoardProfile();
        person.setFirstName("Rakesh");
        person.setVendorId(VENDOR);
        Bundle extras = new Bundle();
        extras.putParcelable("person", person);
        extras.putParcelable("page_count", pageCount());
        extras.putString("user", "on_board_vendor");
        return open(OnBoardVendorActivity.class, extras);
    }

    /**
     * Takes each section's add, input and submit ids, so the same helper serves the address and
     * PAN dialogs.
     */
    private AlertDialog submit(OnBoardVendorActivity screen, int add, int input, String text, int button) {
        screen.findViewById(add).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(input)).setText(text);
        form.findViewById(button).performClick();
        return form;
    }

    @Test
    public void addressAndItsPhotoAreUploadedAndTheSectionFinished() throws Exception {
        OnBoardVendorActivity screen = open();
        AlertDialog form = submit(screen, R.id.vendorAddressAdd, R.id.inputVendorAddress, "12 Ring Road, Delhi", R.id.vendorAddressSubmit);
        takePhoto(screen, awaitDialog(form));

        // After the photo, ImageActivity lists the pages taken so far; pressing ok finishes that
        // document.
        ImageActivity pages = follow(screen, ImageActivity.class);
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Current doc count: 1", ((TextView) pages.findViewById(R.id.currentDocCount)).getText().toString());
        pages.findViewById(R.id.ok).performClick();
        await(pages::isFinishing);

        // Finishing marks the document as done in the store and sets the local address section to
        // Completed.
        assertEquals("Documents uploaded successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Completed", app.getOnBoardVendorDao().queryForAll().get(0).getVendorAddressState());
        assertEquals("12 Ring Road, Delhi", server.store().vendor(VENDOR).address);
        Store.OnboardingDocument doc = server.store().onboardingDocuments.get(0);
        assertEquals("VendorAddressProof", doc.documentType);
        assertEquals(String.valueOf(VENDOR), doc.identifier);
        assertEquals(1, doc.pages.size());
        assertTrue(doc.finished);
    }

    @Test
    public void emptyOrInvalidDetailsAreRefused() throws Exception {
        // A finished address row is stored before the screen opens, so the address section starts
        // as Completed.
        OnBoardVendor done = new OnBoardVendor();
        done.setVendorAddress("12 Ring Road, Delhi");
        done.setVendorAddressState("Completed");
        app.getOnBoardVendorDao().create(done);
        OnBoardVendorActivity screen = open();
        // An empty PAN is refused on the device and no update is sent.
        submit(screen, R.id.vendorPanAdd, R.id.inputVendorPanNumber, "", R.id.panNumberSubmit);
        assertEquals("Please enter pan number", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastReceived("UpdateVendorDetails"));

        // "12345" reaches the server and is refused; the section stays Pending and the store has
        // no PAN.
        submit(screen, R.id.vendorPanAdd, R.id.inputVendorPanNumber, "12345", R.id.panNumberSubmit);
        await(() -> ShadowToast.getTextOfLatestToast().contains("not valid"));
        assertEquals("PAN number 12345 is not valid.", ShadowToast.getTextOfLatestToast());
        assertEquals("Pending", ((TextView) screen.findViewById(R.id.vendorPanState)).getText().toString());
        assertNull(server.store().vendor(VENDOR).panNumber);
    }

    @Test
    public void anAddressInHindiIsStoredAsTyped() throws Exception {
        OnBoardVendorActivity screen = open();
        // Devanagari text must reach the store unchanged; the test waits for the address to be
        // set, since no toast is checked here.
        submit(screen, R.id.vendorAddressAdd, R.id.inputVendorAddress, "१२ रिंग रोड, दिल्ली", R.id.vendorAddressSubmit);
        await(() -> server.store().vendor(VENDOR).address != null);
        assertEquals("१२ रिंग रोड, दिल्ली", server.store().vendor(VENDOR).address);
    }
}
