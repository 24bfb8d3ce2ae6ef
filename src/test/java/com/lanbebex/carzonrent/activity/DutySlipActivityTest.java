/*
 * Exercises the new-duty pop-up for slip 900106. Before each test a chauffeur logs in, the showing
 * flag is cleared and the slip is saved locally, as a poll would. Each test taps accept or reject,
 * confirms the AlertDialog and waits for the activity to finish. It then compares the toast and
 * the request fields with the duty in the server's store.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LoggedInChauffeur;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The new-duty pop-up, as LanbeBexNotificationService opens it for a slip the poll stored. */
public class DutySlipActivityTest extends ServerTestBase {

    @Before
    public void slipWaiting() throws Exception {
        LoggedInChauffeur.logIn(server, app);
        // The flag is static, so any value an earlier test left is cleared here.
        Constants.IS_DUTY_SLIP_SHOWING = false;
        LanbeBexUtility.saveDutySlip(app, "[{\"DutySlipNo\":\"900106\",\"bidTag\":\"AUTO_ALLOCATE\",\"timeToFlash\":30,"
                + "\"PickupAddress\":\"Aerocity, New Delhi\",\"dutyDescription\":\"2 hr duty\"}]", app.getDutySlipInfoDao());
    }

    private Store.Duty duty() {
        // A linear search over the store's duties. It returns null when 900106 is absent, and the
        // tests then fail on the field read.
        for (Store.Duty d : server.store().duties) if (d.bookingId == 900106) return d;
        return null;
    }

    private void answer() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void acceptingTheSlipAssignsTheDutyToTheCar() throws InterruptedException {
        DutySlipActivity slip = launch(DutySlipActivity.class);
        assertEquals("900106", ((TextView) slip.findViewById(R.id.corId)).getText().toString());
        slip.findViewById(R.id.acceptButton).performClick();
        answer();
        await(slip::isFinishing);
        assertEquals("Duty accepted", ShadowToast.getTextOfLatestToast());
        // The slip was saved with bidTag AUTO_ALLOCATE and is sent with BookingSource Bid.
        assertEquals("Bid", server.lastReceived("AcceptDutySlip").get("BookingSource"));
        assertEquals("Accepted", duty().status);
    }

    @Test
    public void rejectingASlipNoLongerOfferedShowsTheServersMessage() throws InterruptedException {
        DutySlipActivity slip = launch(DutySlipActivity.class);
        // Moving the duty to car 3002 after the pop-up opened makes the server refuse this car's
        // rejection, so ignoredByCars stays empty.
        duty().carId = 3002;
        slip.findViewById(R.id.rejectButton).performClick();
        answer();
        await(slip::isFinishing);
        assertEquals("Duty 900106 is no longer offered to DL01AB1234.", ShadowToast.getTextOfLatestToast());
        assertEquals("Bid", server.lastReceived("RejectDutySlip").get("BookingSource"));
        assertTrue(duty().ignoredByCars.isEmpty());
    }
}
