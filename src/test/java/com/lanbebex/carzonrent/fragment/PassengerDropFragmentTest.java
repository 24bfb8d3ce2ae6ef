/*
 * Robolectric tests of the passenger-drop screen for duty 900101 with the passenger on board. The
 * setup marks the duty PassengerStarted on the server with a start odometer of 45300 one hour ago
 * and mirrors that reading and time into preferences. It then restores the trip screen in
 * PASSENGER_STARTED and feeds a GPS fix. The tests cover dropping with an end odometer, refusing
 * an end reading below the start, announcing that the drop is near, pausing, and refusing a pause
 * once the server holds the duty as only Started. openMenu and enterEndOdometer drive the floating
 * menu and the odometer dialog for them.
 */
package com.lanbebex.carzonrent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.model.DutyReport;
import com.lanbebex.carzonrent.session.SessionManager;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.view.FloatingActionsMenu;
import com.lanbebex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The drop screen: pause, about to reach the drop, drop. */
public class PassengerDropFragmentTest extends TripTestBase {

    private PassengerDropFragment screen;

    @Before
    public void passengerOnBoard() throws Exception {
        Store.Duty duty = server.store().duty(900101);
        duty.status = "PassengerStarted";
        duty.startOdometer = 45300;
        // 3_600_000 ms puts the passenger start one hour before now.
        duty.passengerStartAt = System.currentTimeMillis() - 3_600_000;
        // The preference values match the server's startOdometer and passengerStartAt, so the
        // screen and the server share the same trip base of 45300.
        app.getPreferences().edit().putInt("cor_passenger_start_distance", 45300)
                .putLong("cor_passenger_start", duty.passengerStartAt).apply();
        screen = openTripScreen(RentMeterEnums.ApplicationStates.PASSENGER_STARTED);
        gpsFix(28.4950, 77.0895);
    }

    private void openMenu() {
        FloatingActionsMenu menu = screen.getView().findViewById(R.id.multipleActions);
        // Clicking the menu's last child opens it, so its action views can be tapped afterwards.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
    }

    private void enterEndOdometer(String reading) {
        screen.getView().findViewById(R.id.passengerDropView).performClick();
        // The drop view opens an odometer alert dialog, which is the latest shown alert dialog at
        // this point.
        AlertDialog odometer = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) odometer.findViewById(R.id.inputOdometerReading)).setText(reading);
        odometer.findViewById(R.id.submit).performClick();
    }

    @Test
    public void droppingWithTheEndOdometerEndsTheTrip() throws Exception {
        // A local DutyReport with 55 minutes of active time for this booking; it reaches the
        // server as AppActiveTimeMins "55" in the duty analytics.
        DutyReport report = new DutyReport();
        report.setDutySlipNumber("900101");
        report.setApplicationActiveTime(55);
        report.setTimeStamp(new java.util.Date());
        app.getDutyReportDao().create(report);

        enterEndOdometer("45350");
        // ok confirms the reading; fusedFix then answers the fused location callback the drop flow
        // registered.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        fusedFix(28.4950, 77.0895);

        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ExtrasFragment);
        Store.Duty duty = server.store().duty(900101);
        assertEquals("PassengerEnded", duty.status);
        assertEquals(Integer.valueOf(45350), duty.endOdometer);
        // OdometerReading carries the trip distance, not the end reading: 45350 − 45300 = 50.
        assertEquals("50", server.lastReceived("UpdateDutyStatus").get("OdometerReading"));
        assertEquals(RentMeterEnums.ApplicationStates.BILLING_CALCULATING, RentMeterDBHandler.getInstance(app).getApplicationState());
        // The analytics are waited for on their own, apart from the switch to ExtrasFragment.
        await(() -> duty.analytics != null);
        assertEquals("55", duty.analytics.get("AppActiveTimeMins"));
    }

    @Test
    public void anEndReadingBelowTheStartIsRefused() throws Exception {
        // 45000 is below the start reading of 45300, so the screen shows a toast and sends
        // nothing.
        enterEndOdometer("45000");
        assertEquals(app.getString(R.string.entered_value_less_than_start_odometer), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastReceived("UpdateDutyStatus"));
    }

    @Test
    public void aboutToReachTheDropIsAnnounced() throws Exception {
        openMenu();
        screen.getView().findViewById(R.id.reachedDropPointAction).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();

        await(() -> server.store().duty(900101).aboutToReachDropAt != null && ShadowToast.getLatestToast() != null);
        assertEquals("Guest Priya Mehta informed that the drop is near.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausingTheDutyRecordsThePauseAndLeavesTheTrip() throws Exception {
        openMenu();
        screen.getView().findViewById(R.id.moreOption).performClick();
        // Picks the item at index 2, the third of the more-options list, which this test uses as
        // the pause choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();

        await(() -> RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED.equals(RentMeterDBHandler.getInstance(app).getApplicationState()));
        Store.Duty duty = server.store().duty(900101);
        assertEquals("Paused", duty.status);
        // One pause is recorded: a single pausedAt entry.
        assertEquals(1, duty.pausedAt.size());
        // After the pause, the session keeps the booking flagged and the start reading of 45300
        // while the app itself goes back to JOB_NOT_ASSIGNED.
        assertTrue(SessionManager.getInstance(app).getBookingStatus());
        assertEquals("45300", SessionManager.getInstance(app).getOdometer());
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) == null);
    }

    @Test
    public void onlyARunningTripCanBePaused() throws Exception {
        // The server duty is set back to Started, not PassengerStarted, before the pause is asked
        // for.
        server.store().duty(900101).status = "Started";
        openMenu();
        screen.getView().findViewById(R.id.moreOption).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();

        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Only a running trip"));
        // The refusal ends in a toast, and the local state stays PASSENGER_STARTED.
        assertEquals(RentMeterEnums.ApplicationStates.PASSENGER_STARTED, RentMeterDBHandler.getInstance(app).getApplicationState());
    }
}
