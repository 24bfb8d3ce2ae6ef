/*
 * Tests the vendor's list of open duties, reached from the home screen's allocate tile.
 * openFromHome starts a vendor session, launches the home, clicks the tile and launches the list
 * from the intent the home queued. The row helpers bind a fresh view holder from the adapter for
 * each position, so duties() always reflects the adapter's current data. positive() confirms the
 * latest dialog and then idles the main looper. Each test checks the screen and also the test
 * server's store and last received requests.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The vendor allocates open duties to cabs, or ignores them, from the home screen. */
public class VendorDutyListTest extends ServerTestBase {

    /**
     * Set by openFromHome, which each test must call before any row helper reads the list.
     */
    private VendorDutyList list;

    private void openFromHome() throws Exception {
        VendorSession.start(app, VendorSession.CARS);
        VendorHomeActivity home = launch(VendorHomeActivity.class);
        home.findViewById(R.id.allocateDutyToCabView).performClick();
        // The home starts the list asynchronously, so the test waits until a started activity is
        // queued before taking it.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        list = launch(VendorDutyList.class, shadowOf(home).getNextStartedActivity());
    }

    /** The row at that position as the list shows it. */
    private View row(int position) {
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // Creating and binding a holder directly renders the row as the adapter would at that
        // position, whether or not the RecyclerView has laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The duty numbers the list shows. */
    private List<String> duties() {
        List<String> numbers = new ArrayList<>();
        // Rows without a corId view add no number, so the message row shown when no duties are
        // open yields an empty list.
        int count = ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            TextView number = row(i).findViewById(R.id.corId);
            if (number != null) numbers.add(number.getText().toString());
        }
        return numbers;
    }

    private View rowOf(String duty) {
        // The duty must be listed, because its index in duties() is used as the adapter position.
        return row(duties().indexOf(duty));
    }

    private static AlertDialog positive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posts, so the next dialog, toast or request exists before
        // the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void acceptingADutyAllocatesItToTheChosenCab() throws Exception {
        openFromHome();
        rowOf("900102").findViewById(R.id.acceptButton).performClick();
        // Picks the first cab offered; the later assertion shows this is car 3001 of the session.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Two confirmations follow the cab choice, and the accept request is sent only after the
        // second.
        positive();
        positive();

        // The duty disappears only once the list has refreshed after the server call.
        await(() -> !duties().contains("900102"));
        assertEquals(Integer.valueOf(3001), server.store().duty(900102L).carId);
        assertEquals("Upcoming", server.lastReceived("AcceptDutySlip").get("BookingSource"));
        // 2001 is the vendor id that VendorSession stores under car_id.
        assertEquals("2001", server.lastReceived("AcceptDutySlip").get("CarVendorId"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("900102"));
    }

    @Test
    public void ignoringADutyTakesItOffTheList() throws Exception {
        openFromHome();
        rowOf("900102").findViewById(R.id.rejectButton).performClick();
        positive();

        await(() -> !duties().contains("900102"));
        assertEquals("Duty ignore is acknowledged by server", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().duty(900102L).ignoredBy.contains(2001));
        assertNull(server.store().duty(900102L).carId);
    }

    @Test
    public void acceptingNeedsACarAndAStillOpenDuty() throws Exception {
        openFromHome();
        rowOf("900102").findViewById(R.id.acceptButton).performClick();
        // Confirming without choosing a cab stops at a toast and sends nothing to the server.
        positive();
        assertEquals("Please select a car", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastReceived("AcceptDutySlip"));

        // Gives the duty to another cab on the server while the list still shows it open.
        server.store().duty(900102L).carId = 3002;
        server.store().duty(900102L).status = "Accepted";
        rowOf("900102").findViewById(R.id.acceptButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        positive();
        AlertDialog question = positive();
        // Waits for a dialog that is neither the question just answered nor a progress dialog,
        // which is the server's reply naming the duty.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != question
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("900102"));
        // The refused accept leaves the other vendor's car 3002 on the duty.
        assertEquals(Integer.valueOf(3002), server.store().duty(900102L).carId);
    }

    @Test
    public void withoutOpenDutiesTheListShowsTheServersMessage() throws Exception {
        // Marking every seeded duty as ignored by vendor 2001 leaves the server nothing to offer
        // this vendor.
        for (Store.Duty duty : server.store().duties) duty.ignoredBy.add(2001);
        openFromHome();
        assertTrue(duties().isEmpty());
        // With no duties, the adapter holds a single message row at position 0 that carries the
        // server's text.
        assertEquals("No open duties right now.", ((TextView) row(0).findViewById(R.id.error_message_display)).getText().toString());
        assertFalse(server.lastReceived("GetDutiesForBidding_VendorWise_New") == null);
    }
}
