/*
 * Drives the chauffeur hand-over screen against the test server. One test starts it from the home
 * screen's button, lists the car's other chauffeurs, picks the second one and confirms, then
 * checks the request the server got and the OTP it stored. The other test opens the screen for a
 * car with no other chauffeurs and checks that only a toast appears and nothing is stored.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Request a chauffeur hand-over, through RequestHandoverActivity and HandoverChauffeurListAdapter. */
public class RequestHandoverActivityTest extends ServerTestBase {

    /**
     * Opens the screen straight away with a CAR_ID extra, without going through the home screen.
     */
    private RequestHandoverActivity open(String carId) {
        Intent intent = new Intent(app, RequestHandoverActivity.class).putExtra("CAR_ID", carId);
        return launch(RequestHandoverActivity.class, intent);
    }

    @Test
    public void pickingAChauffeurSendsTheHandOverOtp() throws Exception {
        // fromHome presses the given home button and returns the intent that press produced. The
        // assert pins the car id passed on, which the store later keys the OTP under.
        Intent start = fromHome(R.id.requestHandoverButton);
        assertEquals("3001", start.getStringExtra("CAR_ID"));
        RequestHandoverActivity activity = launch(RequestHandoverActivity.class, start);
        RecyclerView list = activity.findViewById(R.id.requestHandoverRecycler);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // A RecyclerView creates its child views only after measure and layout, so without these
        // two calls getChildAt would return null. A 1080 by 1920 size leaves room for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Suresh Yadav", ((TextView) list.getChildAt(0).findViewById(R.id.chauffeurName)).getText().toString());

        // Row 1 is the second chauffeur, whose id 4004 the server must record as
        // VendorChauffeurID.
        list.getChildAt(1).findViewById(R.id.dutySlipDetail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUpload).performClick();

        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Chauffeur handover request sent ", ShadowToast.getTextOfLatestToast());
        assertEquals("4004", server.lastReceived("ProcessHandOver").get("VendorChauffeurID"));
        // The store keeps the hand-over OTP under the car id 3001, and it is expected to be four
        // characters long.
        assertEquals(4, server.store().handoverOtps.get(3001).length());
    }

    @Test
    public void aCarWithoutOtherChauffeursShowsTheEmptyMessage() throws Exception {
        RequestHandoverActivity activity = open("3003");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Chauffuer not available for this vendor", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) activity.findViewById(R.id.requestHandoverRecycler)).getAdapter());
        assertTrue(server.store().handoverOtps.isEmpty());
    }
}
