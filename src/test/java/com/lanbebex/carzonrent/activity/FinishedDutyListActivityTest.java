/*
 * Drives the finished-duty history of car 3001 against the test server. search picks a month and
 * runs the query, row lays the list out and returns one card, and the tests tap that card's cash,
 * QR or concern action. The assertions read toasts and dialog fields on the device. They also read
 * the store's duty status, amountPaid, qrCharges and concerns. Row 0 is closed booking 900091; row
 * 1 is booking 900092, with Rs 1500 pending.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.fragment.DialogShowQr;
import com.lanbebex.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import butterknife.internal.DebouncingOnClickListener;

/** Duty history, settling a pending payment by cash or QR, raising a concern, through FinishedDutyListActivity. */
public class FinishedDutyListActivityTest extends ServerTestBase {

    /**
     * search sets this field; text and the tests' fragment lookups read it. Every test therefore
     * calls search first.
     */
    private FinishedDutyListActivity activity;

    /** The chauffeur of car 3001 opens the history and searches the given month row (1 = this month). */
    private RecyclerView search(int monthPosition) throws Exception {
        app.getPreferences().edit().putString("car_id", "3001").putString("car_status", "1").commit();
        activity = launch(FinishedDutyListActivity.class);
        ((Spinner) activity.findViewById(R.id.monthSelector)).setSelection(monthPosition);
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true); // ButterKnife's click debounce outlives an earlier test's looper
        activity.findViewById(R.id.searchRides).performClick();
        RecyclerView list = activity.findViewById(R.id.rideList);
        await(() -> true); // lets the click debounce re-arm
        // With no month the list never becomes visible, so waiting for it would time out. The
        // caller checks the error text instead.
        if (monthPosition == 0) return list;
        await(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The list's row at that position, laid out on a phone-sized screen. */
    private static View row(RecyclerView list, int position) {
        // Measuring and laying out makes the RecyclerView attach rows. getChildAt counts only
        // attached children, so a position matches the adapter position only while the list sits
        // at its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null for an unknown booking id, and callers dereference the result directly.
     */
    private Store.Duty duty(long bookingId) {
        for (Store.Duty d : server.store().duties) if (d.bookingId == bookingId) return d;
        return null;
    }

    @Test
    public void thePendingBalanceIsSettledInCash() throws Exception {
        RecyclerView list = search(1);
        assertEquals("2", text(R.id.txtTotalDuties));
        assertEquals("1", text(R.id.txtOpenDuties));
        View pending = row(list, 1);
        assertEquals("900092", ((TextView) pending.findViewById(R.id.dutySlipNumberText)).getText().toString());

        pending.findViewById(R.id.txt_cash_payment).performClick();
        // The cash dialog opens already filled with the pending amount.
        assertEquals("1500", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etAmount)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubimt).performClick();

        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Cash of Rs 1500 recorded for booking 900092.", ShadowToast.getTextOfLatestToast());
        assertEquals("Duty Closed", duty(900092).status);
        // 2100 is the 600 already paid, as paymentErrorsAreShown shows, plus the 1500 recorded
        // here.
        assertEquals(2100.0, duty(900092).amountPaid, 0.001);
    }

    @Test
    public void aQrPaymentIsConfirmedOnceTheBankReportsIt() throws Exception {
        RecyclerView list = search(1);
        row(list, 1).findViewById(R.id.txt_qr).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(DialogShowQr.TAG) != null);
        DialogShowQr qr = (DialogShowQr) activity.getSupportFragmentManager().findFragmentByTag(DialogShowQr.TAG);
        String txn = server.lastReceived("GetQRCode").get("BookingID");
        assertEquals("900092", txn);
        // The payer's bank reports the payment on the server's side.
        Map<String, String> charge = server.store().qrCharges.values().iterator().next();
        charge.put("Paid", "true");

        qr.getView().findViewById(R.id.btnConfirmPendingPayment).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Payment of Rs 1500 received for booking 900092.", ShadowToast.getTextOfLatestToast());
        assertEquals("Duty Closed", duty(900092).status);
    }

    @Test
    public void aConcernIsRaisedOnAClosedDuty() throws Exception {
        RecyclerView list = search(1);
        row(list, 0).findViewById(R.id.concernLayout).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // Submitting before a reason is chosen is refused with a toast.
        form.findViewById(R.id.rmSubmit).performClick();
        assertEquals("Please select a concern reason.", ShadowToast.getTextOfLatestToast());

        ((Spinner) form.findViewById(R.id.inputRM)).setSelection(1);
        form.findViewById(R.id.rmSubmit).performClick();
        // The wait needs a second toast, because the first one was the missing-reason message.
        await(() -> server.lastReceived("GetMonthlyDutySummary") != null && ShadowToast.shownToastCount() == 2);
        assertEquals("Server acknowledged the concern.", ShadowToast.getTextOfLatestToast());
        Map<String, String> concern = server.store().concerns.get(0);
        assertEquals("900091", concern.get("BookingId"));
        assertEquals("Revenue Sharing Incorrect", concern.get("Concern"));
    }

    @Test
    public void paymentErrorsAreShown() throws Exception {
        RecyclerView list = search(1);
        row(list, 1).findViewById(R.id.txt_qr).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(DialogShowQr.TAG) != null);
        DialogShowQr qr = (DialogShowQr) activity.getSupportFragmentManager().findFragmentByTag(DialogShowQr.TAG);
        // The store's charge is left unpaid, so the confirmation reports the payment as not
        // received.
        qr.getView().findViewById(R.id.btnConfirmPendingPayment).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Payment of Rs 1500 not received yet.", ShadowToast.getTextOfLatestToast());

        row(list, 1).findViewById(R.id.txt_cash_payment).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etAmount)).setText("2000");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubimt).performClick();
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Amount is more than the pending Rs 1500.", ShadowToast.getTextOfLatestToast());
        assertEquals("Pending Closing", duty(900092).status);
        assertEquals(600.0, duty(900092).amountPaid, 0.001);
    }

    @Test
    public void aSearchNeedsAMonth() throws Exception {
        RecyclerView list = search(0);
        assertEquals("Please select a month", text(R.id.error_message));
        assertEquals(View.GONE, list.getVisibility());
        assertNull(server.lastReceived("GetMonthlyDutySummary"));
        assertTrue(server.store().concerns.isEmpty());
    }
}
