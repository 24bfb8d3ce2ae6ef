/*
 * Walks a complaint from the category list through the description form and a confirmation to the
 * server's answer. raise performs the user steps and returns whichever AlertDialog follows the
 * confirmation. A test can therefore assert on either a registered or a refused message, and on
 * what the test server stored. Both tests use the first sub-type of the Payment category.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.fragment.DrmIssuesDialogFragment;
import com.lanbebex.carzonrent.model.drmissues.AllCompaintTypes;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

/** Raise a DRM complaint, through DRMIssueActivity, CustomExpandableListAdapter and DrmIssuesDialogFragment. */
public class DRMIssueActivityTest extends ServerTestBase {

    /** Opens the screen as the chauffeur of car 3001, picks "Payment not received" and fills the dialog. */
    private AlertDialog raise(String bookingId) throws Exception {
        DRMIssueActivity activity = launch(DRMIssueActivity.class, fromHome(R.id.drmIssueButton));
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        // The adapter is set only once the complaint types have arrived, so it is awaited before
        // any group is read.
        await(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int group = 0;
        while (!"Payment".equals(((AllCompaintTypes) adapter.getGroup(group)).getComplaintType())) group++;
        list.expandGroup(group);
        // Child 0 becomes a packed position and then a flat list position, the index
        // performItemClick expects. With the group expanded, that child is the one the
        // confirmation calls Payment not received.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        // fragment_edit_name is the tag under which the description form is shown.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name") != null);
        DrmIssuesDialogFragment form = (DrmIssuesDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        ((EditText) form.getView().findViewById(R.id.edit_description)).setText("Cash not paid");
        ((EditText) form.getView().findViewById(R.id.edit_booking_id)).setText(bookingId);
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true); // ButterKnife's click debounce outlives an earlier test's looper
        // Only this click reaches the form's handler, because the debounce flag was re-enabled
        // just before it.
        form.getView().findViewById(R.id.ok).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to raise Payment not received?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer is the first AlertDialog that differs from the confirmation, whether it
        // reports success or refusal.
        await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the text of the platform message view inside an AlertDialog.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aChosenComplaintIsRegistered() throws Exception {
        AlertDialog answer = raise("900091");
        assertEquals("Complaint DRM1001 (Payment not received) has been registered.", message(answer));
        // The complaint types were requested for car 3001, the car the chauffeur session holds.
        assertEquals("3001", server.lastReceived("GetDRMComplaintTypes").get("CarId"));
        // 11 is the sub-type id the store records for the child picked in raise.
        assertEquals("11", server.store().complaints.get(0).get("ComplaintSubTypeId"));
        assertEquals("Cash not paid", server.store().complaints.get(0).get("Description"));
    }

    @Test
    public void anUnknownBookingIsRefused() throws Exception {
        AlertDialog answer = raise("123456");
        assertEquals("Booking 123456 not found.", message(answer));
        assertTrue(server.store().complaints.isEmpty());
    }
}
