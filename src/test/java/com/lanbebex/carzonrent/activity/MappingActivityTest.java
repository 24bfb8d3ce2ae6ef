/*
 * Tests the vendor's car-to-chauffeur mapping screen, reached from VendorHomeActivity, against the
 * test server's store. Before each test chauffeur 4002 loses its car and a vendor session starts,
 * so the screen opens with one more free chauffeur. openMapping follows the home screen's intent
 * into MappingActivity, confirm presses the positive button of the latest dialog, and row renders
 * one list item through the adapter to read its text. Tests also change store fields directly to
 * create conflicts or leave no free chauffeur.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The vendor maps a car to a chauffeur (and clears a mapping) from the home screen. */
public class MappingActivityTest extends ServerTestBase {

    /**
     * Frees chauffeur 4002 and starts the vendor session with VendorSession.CARS before any screen
     * is launched.
     */
    @Before
    public void aCarWithoutChauffeur() {
        server.store().chauffeur(4002).carId = null;
        VendorSession.start(app, VendorSession.CARS);
    }

    /**
     * The home screen starts MappingActivity asynchronously, so this waits for the queued intent
     * and launches the activity with it, keeping its extras.
     */
    private MappingActivity openMapping() throws Exception {
        VendorHomeActivity home = launch(VendorHomeActivity.class);
        home.findViewById(R.id.mappingCard).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return launch(MappingActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Passes a null convertView, so getView builds a fresh row from the adapter's data for that
     * position.
     */
    private static String row(MappingActivity mapping, int position, int textId) {
        ListView list = mapping.findViewById(R.id.mappingList);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void mappingACarToAChauffeurIsStoredAndListed() throws Exception {
        MappingActivity mapping = openMapping();
        // The screen loads its data with vendor id 2001 taken from the session.
        assertEquals("2001", server.lastReceived("GetDataForCarChauffeurMapping_New").get("CarVendorId"));
        ((Spinner) mapping.findViewById(R.id.inputCar)).setSelection(1);
        ((Spinner) mapping.findViewById(R.id.inputChauffeur)).setSelection(2);
        // Car index 1 with chauffeur index 2 maps car 3002 to chauffeur 4004; the list then has
        // two rows, and row 1 shows the new chauffeur's name and mobile in text2.
        mapping.findViewById(R.id.mappingSubmit).performClick();
        confirm();

        ListView list = mapping.findViewById(R.id.mappingList);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(Integer.valueOf(3002), server.store().chauffeur(4004).carId);
        assertEquals("false", server.lastReceived("UpdateCarChauffeurMapping").get("IsClearMappingRequest"));
        assertEquals("Vijay/9810000004", row(mapping, 1, android.R.id.text2));
    }

    @Test
    public void clearingAMappingFreesTheChauffeur() throws Exception {
        MappingActivity mapping = openMapping();
        ListView list = mapping.findViewById(R.id.mappingList);
        // Clicking the first row offers to clear its mapping; once confirmed, chauffeur 4001 has
        // no car, the request is flagged as a clear and the list is empty.
        list.getAdapter().getView(0, null, list).performClick();
        confirm();

        await(() -> list.getAdapter().getCount() == 0);
        assertNull(server.store().chauffeur(4001).carId);
        assertEquals("true", server.lastReceived("UpdateCarChauffeurMapping").get("IsClearMappingRequest"));
    }

    @Test
    public void aMappingNeedsACarAndAFreeOne() throws Exception {
        MappingActivity mapping = openMapping();
        // With no car chosen the submit is refused on the device and no update is sent.
        mapping.findViewById(R.id.mappingSubmit).performClick();
        assertEquals("Please select a car to map", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastReceived("UpdateCarChauffeurMapping"));
        shadowOf(Looper.getMainLooper()).idle(); // the click debouncer lets the next click through

        ((Spinner) mapping.findViewById(R.id.inputCar)).setSelection(1);
        ((Spinner) mapping.findViewById(R.id.inputChauffeur)).setSelection(2);
        // Changed after the screen loaded its data, so only the server sees car 3002 as taken; it
        // refuses and names the current chauffeur, and 4004 stays free.
        server.store().chauffeur(4002).carId = 3002;
        mapping.findViewById(R.id.mappingSubmit).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        confirm();
        // Same wait as LoginActivityTest's awaitNewDialog: the answer dialog, not the progress
        // spinner.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != question
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("DL01CD5678 is already mapped to Suresh Yadav.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(server.store().chauffeur(4004).carId);
    }

    @Test
    public void withNoFreeChauffeurTheFormIsHidden() throws Exception {
        // With 4004 mapped and 4002 moved to vendor 2002, no free chauffeur is left for vendor
        // 2001, so the form card is GONE and the empty message shows.
        server.store().chauffeur(4004).carId = 3002;
        server.store().chauffeur(4002).vendorId = 2002;
        MappingActivity mapping = openMapping();
        assertEquals(View.GONE, mapping.findViewById(R.id.nonEmptyCardView).getVisibility());
        assertEquals("No Chauffeur left to map with Car",
                ((TextView) mapping.findViewById(R.id.emptyCardMessage)).getText().toString());
    }
}
