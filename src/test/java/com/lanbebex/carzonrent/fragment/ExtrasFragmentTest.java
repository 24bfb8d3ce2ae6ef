/*
 * Tests the extras screen shown while billing is calculated for the duty ended in DutyEndTestBase.
 * Toll, parking and the trip OTP are entered, and submitting sends DriverEndRequest so the server
 * can build the final bill. A duty flagged offline is instead queued in the offline table, and the
 * scheduler's sync service sends it later. A missing or wrong OTP stops the request, and the OTP
 * can be sent to the passenger again.
 */
package com.lanbebex.carzonrent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.service.intentservice.OfflineDataSync;
import com.lanbebex.carzonrent.service.taskservice.SocketSchedulerJobTest;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.server.Store;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Extras and the trip OTP on the extras screen; the server computes the final bill from the tariff. An
 * offline duty's extras are stored and sent by the scheduler work.
 */
public class ExtrasFragmentTest extends DutyEndTestBase {

    private View extrasScreen(String toll, String parking, String pin) {
        // The BILLING_CALCULATING state makes the home restore the extras screen; empty strings
        // leave a field blank.
        ExtrasFragment extras = open(RentMeterEnums.ApplicationStates.BILLING_CALCULATING);
        View view = extras.getView();
        ((EditText) view.findViewById(R.id.tollText)).setText(toll);
        ((EditText) view.findViewById(R.id.parkingText)).setText(parking);
        ((EditText) view.findViewById(R.id.pinText)).setText(pin);
        return view;
    }

    @Test
    public void extrasAndTripOtpGiveTheBillOfTheTariff() throws Exception {
        View view = extrasScreen("100", "50", "8765");
        view.findViewById(R.id.submitView).performClick();
        awaitDialog("Are you sure you have entered the additional charges?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        FragmentManager screens = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
        // Waits until the final bill fragment has replaced the extras screen and has created its
        // view.
        await(() -> screens.findFragmentById(R.id.frame_container) instanceof FinalBillFragment
                && screens.findFragmentById(R.id.frame_container).getView() != null);
        // 52 km is above the 40 km minimum and 160 minutes count as 3 hours, above the 2-hour
        // minimum, so the total is 936 + 600 + 150 = 1686.
        String shown = ((TextView) screens.findFragmentById(R.id.frame_container).getView()
                .findViewById(R.id.tvFinalBillDetails)).getText().toString();
        // 52 km x Rs 18 + 3 hr (160 min) x Rs 200 + toll 100 + parking 50
        assertTrue(shown, shown.contains("Net Payable: Rs " + (52 * 18 + 3 * 200 + 100 + 50)));
        Store.Duty duty = server.store().duty(900101);
        assertEquals(100, duty.toll);
        assertEquals(50, duty.parking);
        // Toll and parking leave receipts to upload, and one receipt row is stored for the slip.
        assertTrue(duty.receiptsPending);
        assertEquals("8765", server.lastReceived("DriverEndRequest").get("RidePIN"));
        assertEquals(RentMeterEnums.ApplicationStates.BILLING_CALCULATED, app.getOfflineDBHandler().getApplicationState());
        assertEquals(1, app.getUploadReceiptsDao().queryForEq("dutySlipNo", 900101).size());
    }

    @Test
    public void anOfflineDutysExtrasAreStoredThenSentByTheSchedulerWork() throws Exception {
        // as the start of a duty the server lists with IsOfflineDuty leaves it
        app.getPreferences().edit().putString("running_duty", app.getPreferences().getString("running_duty", "")
                .replace("{", "{\"IsOfflineDuty\":true,")).apply();
        extrasScreen("100", "50", "8765").findViewById(R.id.submitView).performClick();
        awaitDialog("Are you sure you have entered the additional charges?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing reaches the server; the extras wait as one offline row.
        assertNull(server.lastReceived("DriverEndRequest"));
        assertEquals(1, app.getOfflineDBHandler().getTopOfflineTableRow().size());

        // Runs the scheduler's sync service, waits until the offline table is empty, and then
        // destroys the service.
        ServiceController<OfflineDataSync> sync = SocketSchedulerJobTest.runJob(app);
        await(() -> app.getOfflineDBHandler().getTopOfflineTableRow().isEmpty());
        sync.destroy();
        assertEquals(100, server.store().duty(900101).toll);
        assertEquals("8765", server.lastReceived("DriverEndRequest").get("RidePIN"));
    }

    @Test
    public void theTripOtpIsCheckedAndCanBeSentAgain() throws Exception {
        View view = extrasScreen("", "", "");
        view.findViewById(R.id.submitView).performClick();
        // An empty OTP is rejected on the device before any request is made.
        assertTrue(ShadowToast.showedToast("Please enter ride pin"));
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) view.findViewById(R.id.pinText)).setText("1111");
        view.findViewById(R.id.submitView).performClick();
        await(() -> ShadowToast.showedToast("Invalid trip OTP. Please ask the passenger for the OTP sent to them."));
        assertNull(server.lastReceived("DriverEndRequest"));
        shadowOf(Looper.getMainLooper()).idle();

        // Sending the PIN again names the passenger's number 9899000001 with all but its last four
        // digits masked.
        view.findViewById(R.id.ridePinView).performClick();
        await(() -> ShadowToast.showedToast("Ride PIN sent to the passenger at XXXXXX0001."));
        // The failed attempts leave the state in BILLING_CALCULATING.
        assertEquals(RentMeterEnums.ApplicationStates.BILLING_CALCULATING, app.getOfflineDBHandler().getApplicationState());
    }
}
