/*
 * Robolectric tests of the final-bill screen in the BILLING_CALCULATED state, checked against the
 * test server's store for duty 900101. The setup writes the same bill text into preferences and
 * onto the server duty. signWithFourStars runs the signature pad activity and hands its result
 * back to the home activity, and each test then taps the close button. The tests cover three
 * cases: a signed and rated bill closes the duty and resets the app state, an unsigned bill is
 * refused, and a guest confirmed as gone unsigned still gets the duty closed with a rating of 4.
 * signWithFourStars is package-visible so the pick-up test's offline flow can reuse it.
 */
package com.lanbebex.carzonrent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.activity.SignatureActivity;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The final bill, the passenger's signature and rating, and closing the duty. */
public class FinalBillFragmentTest extends DutyEndTestBase {

    /**
     * The bill text the screen shows; the first test looks for its Net Payable line in the bill
     * view.
     */
    private static final String BILL = "\nCOR ID: 900101\nNet Payable: Rs 1686\nDuration: 2 Hr 40 min\n";

    @Before
    public void billed() {
        // The local copy sits in preferences under INVOICE_DETAILS; the server's copy is set on
        // the next lines so both sides hold the same bill.
        app.getPreferences().edit().putString("INVOICE_DETAILS", BILL).apply();
        Store.Duty duty = server.store().duty(900101);
        // trim drops the leading and trailing newline before the replace, so the server keeps "COR
        // ID: 900101|Net Payable: Rs 1686|Duration: 2 Hr 40 min" with no empty field at either
        // end.
        duty.billingDetails = BILL.trim().replace("\n", "|");
        duty.totalCost = 1686;
    }

    /**
     * Draws one stroke: a down at (20,20), moves to (80,60) and (140,30), then an up, 50 ms apart.
     * All four events share downTime t, so the pad sees them as a single gesture and has something
     * to save.
     */
    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 140, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 140, 30, 0));
    }

    /** The passenger, on the pad the bill's signature box opens, gives four stars and signs; the pad's result reaches the home. */
    static void signWithFourStars(CorMainActivity main, FinalBillFragment bill) {
        bill.getView().findViewById(R.id.signatureContainer).performClick();
        // Robolectric records the started intent instead of launching the pad, so the test takes
        // the intent and builds the pad by hand.
        Intent padIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), padIntent.getComponent().getClassName());
        // setup() takes the pad through create, start and resume so its views exist before they
        // are tapped.
        ActivityController<SignatureActivity> padScreen = Robolectric.buildActivity(SignatureActivity.class, padIntent).setup();
        SignatureActivity pad = padScreen.get();
        pad.findViewById(R.id.star_4).performClick();
        sign(pad.findViewById(R.id.signature_pad));
        pad.findViewById(R.id.save_button).performClick();
        // Robolectric does not route the pad's result to the home by itself; receiveResult
        // delivers the pad's result code and intent to main, as the system would after the pad
        // finishes.
        shadowOf(main).receiveResult(padIntent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        // The pad is torn down here so its lifecycle does not run on during the caller's later
        // steps.
        padScreen.pause().stop().destroy();
        // Runs whatever the result handling posted to the main looper, so the signature is in
        // place before the caller taps close.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSignedAndRatedBillClosesTheDuty() throws Exception {
        // open comes from DutyEndTestBase and returns the bill screen restored for the given
        // state.
        FinalBillFragment bill = open(RentMeterEnums.ApplicationStates.BILLING_CALCULATED);
        CorMainActivity main = (CorMainActivity) bill.getActivity();
        assertTrue(((TextView) bill.getView().findViewById(R.id.tvFinalBillDetails)).getText().toString().contains("Net Payable: Rs 1686"));

        signWithFourStars(main, bill);

        bill.getView().findViewById(R.id.btnCalculateFinalBill).performClick();
        // The test waits for both the emptied frame container and a SubmitRideRating request, not
        // just one of them.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) == null
                && server.lastReceived("SubmitRideRating") != null);
        Store.Duty duty = server.store().duty(900101);
        assertEquals(Integer.valueOf(4), duty.rating);
        // Only the length is checked, because the uploaded image payload depends on the drawn
        // stroke; more than 100 characters shows a drawing was sent.
        assertTrue(duty.signature.length() > 100);
        assertEquals("Duty Closed", duty.status);
        // Closing returns the local state to JOB_NOT_ASSIGNED and records the booking id in
        // finished_duty.
        assertEquals(RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED, app.getOfflineDBHandler().getApplicationState());
        assertTrue(app.getPreferences().getString("finished_duty", "").contains("900101"));
    }

    @Test
    public void withoutASignatureTheDutyStaysOpen() throws Exception {
        FinalBillFragment bill = open(RentMeterEnums.ApplicationStates.BILLING_CALCULATED);
        // No pad was opened, so no signature exists when close is tapped.
        bill.getView().findViewById(R.id.btnCalculateFinalBill).performClick();
        // Lets the refusal toast post before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.signature_pad_empty)));
        // A refusal sends no UploadImage request, leaves the server signature null and keeps the
        // local state unchanged.
        assertNull(server.lastReceived("UploadImage"));
        assertNull(server.store().duty(900101).signature);
        assertEquals(RentMeterEnums.ApplicationStates.BILLING_CALCULATED, app.getOfflineDBHandler().getApplicationState());
    }

    @Test
    public void aGuestWhoLeftWithoutSigningIsRatedFourAndTheDutyCloses() throws Exception {
        FinalBillFragment bill = open(RentMeterEnums.ApplicationStates.BILLING_CALCULATED);
        CorMainActivity main = (CorMainActivity) bill.getActivity();
        // checkSignature opens a confirmation dialog; button1 is its positive button.
        bill.getView().findViewById(R.id.checkSignature).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        bill.getView().findViewById(R.id.btnCalculateFinalBill).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) == null
                && server.lastReceived("SubmitRideRating") != null);
        // No stars were given on a pad, yet the server records a rating of 4 for this path.
        assertEquals(Integer.valueOf(4), server.store().duty(900101).rating);
        assertEquals("Duty Closed", server.store().duty(900101).status);
    }
}
