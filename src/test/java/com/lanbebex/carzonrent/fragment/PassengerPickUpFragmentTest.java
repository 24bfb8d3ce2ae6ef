/*
 * Robolectric tests of the pick-up screen for duty 900101, built on TripTestBase. open(arrived)
 * can first mark the duty Arrived on both the server and in preferences. It then restores the
 * screen, waits for the start-OTP request the screen sends, and feeds a GPS fix 0.001° north of
 * the pick-up. The tests cover arriving near and far, calling the guest, a no-show after and
 * before arrival, picking up with OTP and odometer, a server-refused reading, and an odometer
 * photo upload. They also cover an offline duty that is either queued locally and replayed by the
 * sync service or sent at once. enterOtp, enterOdometer and pickUp drive the dialogs in the order
 * the screen shows them.
 */
package com.lanbebex.carzonrent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.aynctask.GetFutureDutyAsyncTask;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.model.OfflineDuty;
import com.lanbebex.carzonrent.service.intentservice.OfflineDataSync;
import com.lanbebex.carzonrent.service.taskservice.SocketSchedulerJobTest;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.view.FloatingActionsMenu;
import com.lanbebex.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The pick-up screen: arrive, call the guest, no-show, pick up; an offline duty picked up and replayed. */
public class PassengerPickUpFragmentTest extends TripTestBase {

    private PassengerPickUpFragment screen;

    /**
     * With arrived true, the local pick-point count and the server duty both show an arrival, so
     * the screen and the server agree before it opens.
     */
    private PassengerPickUpFragment open(boolean arrived) throws Exception {
        if (arrived) {
            app.getPreferences().edit().putInt("Reached_pickpoint_count", 1).apply();
            server.store().duty(900101).status = "Arrived";
            server.store().duty(900101).arrivedAt = System.currentTimeMillis();
        }
        screen = openTripScreen(RentMeterEnums.ApplicationStates.PASSENGER_PICKUP);
        // Waiting for getDutyStartOTPOnly means the screen has finished its own opening request
        // before the test starts tapping.
        await(() -> server.lastReceived("getDutyStartOTPOnly") != null);
        // 0.001° of latitude is about 111 m, so the car sits close to the pick-up point.
        gpsFix(PICKUP_LAT + 0.001, PICKUP_LNG);
        return screen;
    }

    private void tap(int id) {
        screen.getView().findViewById(id).performClick();
    }

    /**
     * The position given to fusedFix is what the arrival check uses. The wait ends once
     * CheckPassengerArrivedAllowed has been sent and a dialog other than a progress dialog is
     * showing, either the confirmation or the refusal.
     */
    private void reachPickUpFrom(double lat, double lng) throws Exception {
        // The first tap only readies the screen's location; the second asks the fused host for a fix.
        tap(R.id.reachedPickPointAction);
        tap(R.id.reachedPickPointAction);
        fusedFix(lat, lng);
        await(() -> server.lastReceived("CheckPassengerArrivedAllowed") != null && !ShadowDialog.getShownDialogs().isEmpty()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
    }

    @Test
    public void reachingThePickUpPointTellsTheServer() throws Exception {
        open(false);
        reachPickUpFrom(PICKUP_LAT + 0.001, PICKUP_LNG);
        // ok on the arrival confirmation sends ReachedPassengerPickup.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();

        // After arrival the reach action is hidden and the no-show action is shown.
        await(() -> screen.getView().findViewById(R.id.reachedPickPointAction).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.noShow).getVisibility());
        assertEquals("Arrived", server.store().duty(900101).status);
        assertEquals(String.valueOf(PICKUP_LAT + 0.001), server.lastReceived("ReachedPassengerPickup").get("Latitude"));
        // The local pick-point count becomes 1, the same value open(true) seeds.
        assertEquals(1, app.getPreferences().getInt("Reached_pickpoint_count", 0));
    }

    @Test
    public void farFromThePickUpTheArrivalIsRefused() throws Exception {
        open(false);
        // 0.05° of latitude is about 5.6 km from the pick-up, and the screen refuses the arrival.
        reachPickUpFrom(PICKUP_LAT + 0.05, PICKUP_LNG);
        // The refusal dialog shows its text in txtMsg; no ReachedPassengerPickup is sent and the
        // server duty stays Started.
        Dialog far = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) far.findViewById(R.id.txtMsg)).getText().toString().contains("far from the pickup"));
        assertNull(server.lastReceived("ReachedPassengerPickup"));
        assertEquals("Started", server.store().duty(900101).status);
    }

    @Test
    public void callingTheGuestGoesThroughTheDialerBridge() throws Exception {
        open(false);
        FloatingActionsMenu menu = screen.getView().findViewById(R.id.multipleActions);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        tap(R.id.btnCallGuest);
        Dialog call = ShadowDialog.getLatestDialog();
        // The call dialog is prefilled with the ChauffeurMobileNo from the running_duty JSON set
        // in TripTestBase.
        assertEquals("9810000001", ((EditText) call.findViewById(R.id.etChauffeurNumber)).getText().toString());
        call.findViewById(R.id.btnCall).performClick();

        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Connecting"));
        assertEquals("Connecting 9810000001 to Priya Mehta. You will receive a call shortly.", ShadowToast.getTextOfLatestToast());
        // The StartDialer request carries the booking id.
        assertEquals("900101", server.lastReceived("StartDialer").get("BookingID"));

        ((EditText) call.findViewById(R.id.etChauffeurNumber)).setText("98100");
        // A five-digit number is refused on the device with a toast, and the same dialog is reused
        // for the second try.
        call.findViewById(R.id.btnCall).performClick();
        assertEquals("Enter correct mobile number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoShowAfterArrivalIsApprovedAndEndsTheDuty() throws Exception {
        open(true);
        tap(R.id.noShow);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();

        // The server status is waited for first, then the local state, which drops back to
        // JOB_NOT_ASSIGNED.
        await(() -> "NoShow".equals(server.store().duty(900101).status));
        await(() -> RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED.equals(RentMeterDBHandler.getInstance(app).getApplicationState()));
        // The status sent for a no-show is PassengerNoShow.
        assertEquals("PassengerNoShow", server.lastReceived("UpdateDutyStatus").get("DutyStatus"));
        AlertDialog approved = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(approved.isShowing());
        // The approval dialog's custom view holds its message in the second child, index 1.
        assertEquals("No Show Approved for booking 900101.", ((TextView) ((android.view.ViewGroup) shadowOf(approved).getView()).getChildAt(1)).getText().toString());
    }

    @Test
    public void aNoShowBeforeArrivalIsRefusedByTheServer() throws Exception {
        open(false);
        tap(R.id.noShow);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();

        // The wait covers both the UpdateDutyStatus request and the server's refusal text
        // appearing in message_view.
        await(() -> server.lastReceived("UpdateDutyStatus") != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_view) != null
                && ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_view)).getText().toString().contains("reach the pick-up"));
        // A refused no-show changes nothing: the server duty stays Started and the local state
        // stays PASSENGER_PICKUP.
        assertEquals("Started", server.store().duty(900101).status);
        assertEquals(RentMeterEnums.ApplicationStates.PASSENGER_PICKUP, RentMeterDBHandler.getInstance(app).getApplicationState());
    }

    private void enterOtp(String otp) {
        // The OTP dialog is a DialogFragment registered in the screen's parent fragment manager
        // under FragmentStartOtp.TAG.
        DialogFragment otpDialog = (DialogFragment) screen.getParentFragmentManager().findFragmentByTag(FragmentStartOtp.TAG);
        ((EditText) otpDialog.getView().findViewById(R.id.editTextTextPersonName)).setText(otp);
        otpDialog.getView().findViewById(R.id.button2).performClick();
        // Lets the OTP check run and post its result before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void enterOdometer(String reading) {
        // After a correct OTP, or when no OTP is asked for, the odometer alert is the latest
        // dialog.
        AlertDialog odometer = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) odometer.findViewById(R.id.inputOdometerReading)).setText(reading);
        odometer.findViewById(R.id.submit).performClick();
    }

    @Test
    public void pickingUpWithTheStartOtpAndOdometerStartsTheTrip() throws Exception {
        open(true);
        tap(R.id.passengerPickUp);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A wrong OTP is refused with a toast, and the OTP dialog stays open for another try.
        enterOtp("1111");
        assertEquals("Please enter correct OTP", ShadowToast.getTextOfLatestToast());
        ((DialogFragment) screen.getParentFragmentManager().findFragmentByTag(FragmentStartOtp.TAG)).getView()
                .findViewById(R.id.button).performClick();
        await(() -> "OTP Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // 4321 is accepted, so the odometer dialog follows.
        enterOtp("4321");
        enterOdometer("45300");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();

        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PassengerDropFragment);
        assertEquals("PassengerStarted", server.store().duty(900101).status);
        assertEquals(Integer.valueOf(45300), server.store().duty(900101).startOdometer);
        // The start reading is mirrored locally under cor_passenger_start_distance, the same key
        // the drop test seeds.
        assertEquals(45300, app.getPreferences().getInt("cor_passenger_start_distance", 0));
        assertEquals(RentMeterEnums.ApplicationStates.PASSENGER_STARTED, RentMeterDBHandler.getInstance(app).getApplicationState());
    }

    @Test
    public void aReadingBelowTheCarsOdometerIsRefusedByTheServer() throws Exception {
        server.store().duty(900101).startOtp = "";
        open(true);
        tap(R.id.passengerPickUp);
        // No OTP is entered in this test; the odometer dialog is the next dialog, and 100 is
        // submitted.
        enterOdometer("100");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();

        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Odometer reading 100"));
        // A refused reading leaves the duty Arrived and the local state PASSENGER_PICKUP.
        assertEquals("Arrived", server.store().duty(900101).status);
        assertEquals(RentMeterEnums.ApplicationStates.PASSENGER_PICKUP, RentMeterDBHandler.getInstance(app).getApplicationState());
    }

    @Test
    public void theOdometerPhotoIsUploadedBeforeTheReading() throws Exception {
        server.store().duty(900101).startOtp = "";
        // Inserts the flag after the only opening brace in running_duty: {"bookingId":... becomes
        // {"UploadOdometerForPassenger":true,"bookingId":..., which makes the screen ask for a
        // photo.
        app.getPreferences().edit().putString("running_duty", app.getPreferences().getString("running_duty", "")
                .replace("{", "{\"UploadOdometerForPassenger\":true,")).apply();
        open(true);
        tap(R.id.passengerPickUp);
        enterOdometer("45300");
        // Submitting before a photo only shows this toast; the dialog stays open and is kept for
        // the later steps.
        assertEquals("Upload odometer image ", ShadowToast.getTextOfLatestToast());
        AlertDialog odometer = ShadowAlertDialog.getLatestAlertDialog();

        odometer.findViewById(R.id.uploadOdometer).performClick();
        // The upload button starts the camera for a result, which Robolectric records instead of
        // launching.
        android.content.Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 4×4 bitmap in the "data" extra stands in for the camera's thumbnail result.
        shadowOf(activity).receiveResult(camera, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra("data", android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)));
        await(() -> "Odometer reading successfully uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded photo is stored on the server under PassengerStart.
        assertTrue(server.store().duty(900101).odometerPhotos.containsKey("PassengerStart"));

        ((EditText) odometer.findViewById(R.id.inputOdometerReading)).setText("45300");
        // The reading is entered again on the same dialog, now accepted since a photo exists.
        odometer.findViewById(R.id.submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        await(() -> "PassengerStarted".equals(server.store().duty(900101).status));
    }

    /** Duty 900101 as an offline duty due now, as the server lists it to car 3001 and the start of a duty keeps it. */
    private void offlineDutyDueNow() throws Exception {
        Store.Duty duty = server.store().duty(900101);
        duty.offlineDuty = true;
        duty.status = "Accepted";
        // pickupTime becomes the current HH:mm, so the duty is due now.
        duty.pickupTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date());
        // A one-element array lets the callback lambda hand its response out to the test thread.
        JSONObject[] listed = new JSONObject[1];
        // The listing is fetched for car 3001; the remaining arguments are passed as they stand.
        new GetFutureDutyAsyncTask(app.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), (response, name) -> listed[0] = (JSONObject) response, "FDS")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3001, 1, 0, 0, 4001, 1);
        await(() -> listed[0] != null);
        // The response's "message" field is itself a JSON string, so it is parsed again before the
        // first acceptedDutyList entry is taken.
        JSONObject first = new JSONObject(listed[0].getString("message")).getJSONArray("acceptedDutyList").getJSONObject(0);
        // That entry replaces the running_duty the base class wrote, so the screen sees the duty
        // as the server lists it.
        app.getPreferences().edit().putString("running_duty", first.toString()).apply();
    }

    /**
     * Runs the same pick-up as the online test: OTP 4321, start reading 45300, then confirmation.
     */
    private void pickUp() throws Exception {
        tap(R.id.passengerPickUp);
        shadowOf(Looper.getMainLooper()).idle();
        enterOtp("4321");
        enterOdometer("45300");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOfflineDutyPickedUpInItsCityOnTimeIsStoredThenReplayedByTheSchedulerWork() throws Exception {
        offlineDutyDueNow();
        open(true);
        pickUp(); // 14 km from the centre of Delhi, within its 25 km
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PassengerDropFragment);
        // No status reaches the server; the pick-up is queued as one offline row.
        assertNull(server.lastReceived("UpdateDutyStatus"));
        assertEquals(1, app.getOfflineDBHandler().getTopOfflineTableRow().size());

        PassengerDropFragment drop = (PassengerDropFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        drop.getView().findViewById(R.id.passengerDropView).performClick();
        AlertDialog odometer = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) odometer.findViewById(R.id.inputOdometerReading)).setText("45352");
        odometer.findViewById(R.id.submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ExtrasFragment);

        View extras = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        ((EditText) extras.findViewById(R.id.tollText)).setText("100");
        ((EditText) extras.findViewById(R.id.parkingText)).setText("50");
        ((EditText) extras.findViewById(R.id.pinText)).setText("8765");
        extras.findViewById(R.id.submitView).performClick();
        // The extras are confirmed on the "Are you sure" dialog's positive button before the
        // screen moves to the bill.
        awaitDialog("Are you sure you have entered the additional charges?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FinalBillFragment);

        FinalBillFragment bill = (FinalBillFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        FinalBillFragmentTest.signWithFourStars(activity, bill);
        bill.getView().findViewById(R.id.btnCalculateFinalBill).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) == null);

        List<Integer> stored = new ArrayList<>();
        // Collects the user-action code of each queued row in queue order.
        for (OfflineDuty row : app.getOfflineDBHandler().getTopOfflineTableRow()) stored.add(row.getUserAction());
        // The five actions are queued in the order the trip produced them: start, end, toll,
        // rating, signature.
        assertEquals(Arrays.asList(RentMeterEnums.UserAction.PASSENGER_START.getValue(), RentMeterEnums.UserAction.PASSENGER_END.getValue(),
                RentMeterEnums.UserAction.TOLL_DETAIL.getValue(), RentMeterEnums.UserAction.RATING.getValue(),
                RentMeterEnums.UserAction.SIGNATURE.getValue()), stored);
        // Until the replay runs, the server has seen neither the status update nor the end
        // request, and its duty is still Arrived.
        assertNull(server.lastReceived("UpdateDutyStatus"));
        assertNull(server.lastReceived("DriverEndRequest"));
        assertEquals("Arrived", server.store().duty(900101).status);

        // runJob starts OfflineDataSync, and the test waits until the local queue is empty.
        ServiceController<OfflineDataSync> sync = SocketSchedulerJobTest.runJob(app);
        await(() -> app.getOfflineDBHandler().getTopOfflineTableRow().isEmpty());
        sync.destroy();
        Store.Duty duty = server.store().duty(900101);
        // After the replay the server holds every queued value: both readings, the toll of 100,
        // the rating and the signature.
        assertEquals(Integer.valueOf(45300), duty.startOdometer);
        assertEquals(Integer.valueOf(45352), duty.endOdometer);
        assertEquals(100, duty.toll);
        assertEquals(Integer.valueOf(4), duty.rating);
        assertTrue(duty.signature.length() > 100);
    }

    @Test
    public void anOfflineDutyPickedUpOutsideItsCitysRadiusIsSentAtOnce() throws Exception {
        // With a 10 km radius, a pick-up 14 km from the city centre falls outside it, so the duty
        // is sent online at once instead of being queued.
        server.store().settings.maxPickupGeofenceRadiusToConvertToOnlineInKm = 10;
        offlineDutyDueNow();
        open(true);
        pickUp(); // 14 km from the centre of Delhi
        // The server moves to PassengerStarted directly, and nothing is queued.
        await(() -> "PassengerStarted".equals(server.store().duty(900101).status));
        assertTrue(app.getOfflineDBHandler().getTopOfflineTableRow().isEmpty());
    }
}
