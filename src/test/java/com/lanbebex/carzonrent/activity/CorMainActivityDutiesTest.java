/*
 * Robolectric tests of the chauffeur home's duty tabs, run against the test server's Store of
 * duties. Before each test the device, login, car and chauffeur ids are written straight into
 * preferences in place of a login. openHome launches CorMainActivity and waits for the toolbar
 * counts, and helpers find a duty card by the text it shows, click a button inside it and confirm
 * the dialog that follows. Each test then checks both the screen and the server: which method was
 * received with which fields, and how the Store's duties, alerts and attendance changed. Several
 * tests edit the Store before or after the home opens to set up taken offers or earlier marks.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.server.Received;
import com.lanbebex.server.Store;

import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;
import java.util.TreeMap;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chauffeur home's duty tabs and the answers to its duties. */
public class CorMainActivityDutiesTest extends ServerTestBase {

    /**
     * Set by openHome; the card, alert and confirm helpers read the home, so openHome must run
     * first.
     */
    private CorMainActivity home;

    @Before
    public void signIn() {
        // These preferences make the home ask the server for car 3001 and chauffeur 4001, the ids
        // the first test checks in the request.
        app.getPreferences().edit().putString("device_id", "DL01AB1234").putString("login_id", "70001")
                .putString("car_id", "3001").putString("car_status", "1")
                .putInt("chauffeur_id", 4001).putInt("chauffeur_status", 1).apply();
    }

    private CorMainActivity openHome() throws InterruptedException {
        home = launch(CorMainActivity.class);
        // "Accepted:" appears in the toolbar only once the duty list answer is applied, so the
        // wait marks the first load as done.
        await(() -> text(home.findViewById(R.id.tool_bar)).contains("Accepted:"));
        return home;
    }

    /** All texts shown under the view, in order. */
    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        // A null view or one that is not VISIBLE adds nothing, so a hidden group hides everything
        // under it.
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        // Each TextView, buttons included, adds its text and a '|' separator, so the three toolbar
        // counts read "Accepted:2|Today:2|Tomorrow:1|".
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            // Children are visited in order and depth first, so texts keep their on-screen nesting
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The card (R.id.cv) showing the text. */
    static View card(View root, String shown) {
        // Depth-first search that returns the first R.id.cv view whose text contains the given
        // text; a cv that does not match is still searched inside, and null means no such card is
        // shown.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                if (child.getId() == R.id.cv && text(child).contains(shown)) return child;
                View found = card(child, shown);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void clickInCard(String shown, int buttonId) throws InterruptedException {
        // Cards appear only after the list binds its rows, so the search is repeated until it
        // succeeds, then done once more for the click.
        await(() -> card(home.getWindow().getDecorView(), shown) != null);
        card(home.getWindow().getDecorView(), shown).findViewById(buttonId).performClick();
        // Idling the main looper runs the work the click posted, so the next dialog lookups see
        // its result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Scrolls the Accepted tab to its last row, the alert row. */
    private void showAlertRow() throws InterruptedException {
        await(() -> acceptedList(home.findViewById(R.id.pager)) != null);
        androidx.recyclerview.widget.RecyclerView list = acceptedList(home.findViewById(R.id.pager));
        // The alert row is the adapter's last item; scrolling to it makes RecyclerView bind it,
        // after which alert_card can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> home.findViewById(R.id.alert_card) != null);
    }

    /**
     * Returns the first RecyclerView, depth first, whose adapter is an AcceptedDutyListAdapter, or
     * null while the pager has not built that page.
     */
    static androidx.recyclerview.widget.RecyclerView acceptedList(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter()
                instanceof com.lanbebex.carzonrent.adapter.AcceptedDutyListAdapter) return (androidx.recyclerview.widget.RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = acceptedList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void confirm() {
        // Takes the latest dialog as an AlertDialog and presses its positive button, which only
        // works when the previous click has just opened a confirmation.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Store.Duty duty(long bookingId) {
        // Linear search by booking id that returns null when absent; tests edit the returned duty
        // in place, which changes what the server answers next.
        for (Store.Duty d : server.store().duties) if (d.bookingId == bookingId) return d;
        return null;
    }

    /**
     * Counts every duty list request received so far, so a test can tell that a reload happened
     * after a given point.
     */
    private int listCalls() {
        int n = 0;
        for (Received r : server.received()) if (r.method().equals("GetDutiesForBidding_DeviceIdentification")) n++;
        return n;
    }

    @Test
    public void homeShowsTheCarsAcceptedTodayAndTomorrowDuties() throws InterruptedException {
        openHome();
        // These counts are those of the Store's duties for car 3001 when nothing has been changed.
        assertEquals("Accepted:2|Today:2|Tomorrow:1|", text(home.findViewById(R.id.tool_bar)));
        Received request = server.lastReceived("GetDutiesForBidding_DeviceIdentification");
        assertEquals("3001", request.get("Carid"));
        assertEquals("4001", request.get("ChauffeurId"));
        await(() -> card(home.getWindow().getDecorView(), "900105") != null);
        assertTrue(text(card(home.getWindow().getDecorView(), "900105")).contains("Rajouri Garden"));
    }

    @Test
    public void acceptingAnOfferMovesItToTheAcceptedTab() throws InterruptedException {
        openHome();
        clickInCard("900105", R.id.acceptButton);
        confirm();
        await(() -> "Duty 900105 accepted for DL01AB1234.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The accept request marks the offer's source as "Upcoming".
        assertEquals("Upcoming", server.lastReceived("AcceptDutySlip").get("BookingSource"));
        assertEquals(Integer.valueOf(3001), duty(900105).carId);
        // Accepted rises from 2 to 3 and Today falls from 2 to 1, so 900105 moved from today's
        // offers to the accepted tab.
        await(() -> text(home.findViewById(R.id.tool_bar)).equals("Accepted:3|Today:1|Tomorrow:1|"));
    }

    @Test
    public void ignoringAnOfferDropsItFromTheCarsList() throws InterruptedException {
        openHome();
        clickInCard("900102", R.id.rejectButton);
        confirm();
        // Only Tomorrow drops, from 1 to 0; the server records the car among the duty's ignoring
        // cars and leaves it unassigned.
        await(() -> text(home.findViewById(R.id.tool_bar)).equals("Accepted:2|Today:2|Tomorrow:0|"));
        assertTrue(duty(900102).ignoredByCars.contains(3001));
        assertNull(duty(900102).carId);
    }

    @Test
    public void anOfferTakenMeanwhileShowsTheServersMessage() throws InterruptedException {
        openHome();
        // The Store is changed after the list loaded, so the card still offers a duty the server
        // now holds as accepted by car 3002.
        duty(900105).carId = 3002;
        duty(900105).status = "Accepted";
        clickInCard("900105", R.id.acceptButton);
        confirm();
        // The server's refusal is shown as an alert dialog's message rather than a toast.
        await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && "Duty 900105 is no longer available.".equals(
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));
    }

    @Test
    public void rejectingAnAcceptedDutyReleasesItWithTheChosenReason() throws InterruptedException {
        openHome();
        clickInCard("900104", R.id.reject);
        confirm();
        await(() -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().findViewById(R.id.spinnerReasonForUpdate) != null);
        // Rejecting first fetches the reallocation details, sent with CarVendorid "0", and only
        // then shows the reason spinner.
        assertEquals("0", server.lastReceived("GetDetailsForDutyReallocation").get("CarVendorid"));
        // With the spinner left as it is, the remarks sent are "Car breakdown", as asserted below.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        await(() -> "Successful duty rejection.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Received update = server.lastReceived("UpdateLanbeBexDutyAllocation");
        // The rejection reaches the server as a DEALLOC update, which clears the duty's car and
        // leaves one accepted duty.
        assertEquals("DEALLOC", update.get("UpdateType"));
        assertEquals("Car breakdown", update.get("Remarks"));
        assertNull(duty(900104).carId);
        await(() -> text(home.findViewById(R.id.tool_bar)).startsWith("Accepted:1|"));
    }

    @Test
    public void confirmingAnAcceptedDutyTellsTheGuest() throws InterruptedException {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.55);
        here.setLongitude(77.1);
        here.setTime(System.currentTimeMillis());
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The fixed location and the granted permission let the app read a position when it
        // acknowledges, so its latitude 28.55 can be checked in the request.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        openHome();
        // Confirming triggers a list reload; recording the count first lets the wait tell that the
        // reload came after the Store marked the duty confirmed.
        int before = listCalls();
        // The card's button with id reassign is the one that sends the CONFIRM acknowledgement.
        clickInCard("900101", R.id.reassign);
        confirm();
        await(() -> duty(900101).confirmed && listCalls() > before);
        Received ack = server.lastReceived("AcknowledgeDutyReminder");
        assertEquals("CONFIRM", ack.get("ReminderType"));
        assertEquals("28.55", ack.get("DriverLocationLat"));
    }

    @Test
    public void aCarWithoutDutiesShowsEmptyTabs() throws InterruptedException {
        // Car 3003 replaces the car set before each test and has no duties in the Store.
        app.getPreferences().edit().putString("car_id", "3003").apply();
        openHome();
        assertEquals("Accepted:0|Today:0|Tomorrow:0|", text(home.findViewById(R.id.tool_bar)));
        // The empty text is shown only once the pager's page is bound, so it is awaited rather
        // than read at once.
        await(() -> text(home.findViewById(R.id.pager)).contains("No duty found for today"));
    }

    @Test
    public void needTodayAndTomorrowDutiesRaiseAnAlertForThatDay() throws InterruptedException {
        openHome();
        // The availability buttons live on the alert row, which has to be scrolled into view
        // before it can be clicked.
        showAlertRow();
        home.findViewById(R.id.availToday).performClick();
        await(() -> server.store().drmAlerts.size() == 1);
        assertEquals("Today", server.store().drmAlerts.get(0).get("AlertDay"));
        // The alert lists the day's open offers, each slip number preceded by a comma, so two
        // offers give ",900105,900106".
        assertEquals(",900105,900106", server.store().drmAlerts.get(0).get("DutySlipNumbers")); // today's offers
        // The row is scrolled to again so alert_card is bound before the second click.
        showAlertRow();
        home.findViewById(R.id.availTomorrow).performClick();
        await(() -> server.store().drmAlerts.size() == 2);
        assertEquals("Tomorrow", server.store().drmAlerts.get(1).get("AlertDay"));
        assertEquals(",900102", server.store().drmAlerts.get(1).get("DutySlipNumbers"));
    }

    @Test
    public void notAvailableTomorrowRaisesADrmAlert() throws InterruptedException {
        // With 900102 accepted by car 3002 before the home opens, this car has no offers for
        // tomorrow.
        duty(900102).status = "Accepted";
        duty(900102).carId = 3002;
        openHome();
        showAlertRow();
        home.findViewById(R.id.notavailTomorrow).performClick();
        // The onLeave choice in the not-available dialog is sent as Availability "On Leave".
        ShadowDialog.getLatestDialog().findViewById(R.id.onLeave).performClick();
        await(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog && "DRM request raised successfully."
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage())));
        Received alert = server.lastReceived("CreateDRMAlert");
        assertEquals("Tomorrow", alert.get("AlertDay"));
        assertEquals("On Leave", alert.get("Availability"));
        assertEquals(1, server.store().drmAlerts.size());
        // Each poll scrolls again because the list may be rebound after the alert, and the row's
        // text is read only once it is bound.
        await(() -> {
            androidx.recyclerview.widget.RecyclerView list = acceptedList(home.findViewById(R.id.pager));
            if (list != null) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return text(home.findViewById(R.id.alert_card)).contains("Need today duties");
        });
    }

    /** The week's attendance dialog with the day already marked at the server; its list of days. */
    private androidx.recyclerview.widget.RecyclerView openWeekWithMarked(String day) throws InterruptedException {
        // Map.of is immutable, so its single entry is copied into a TreeMap the server can add
        // days to; ISO date keys sort in date order.
        server.store().weeklyAttendance.put(3001, new TreeMap<>(java.util.Map.of(day, true)));
        openHome();
        showAlertRow();
        home.findViewById(R.id.markForWeek).performClick();
        // The dialog's days come from the server, so the test waits for the mark button before
        // returning the dialog's day list.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.markAvailable) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.attendenceForWeekRecycler);
    }

    @Test
    public void weeklyAttendanceKeepsTheMarkedDaysAndAddsNewOnes() throws InterruptedException {
        // LocalDate.toString gives ISO dates, the form the rows show and the Store keys use.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        String in3Days = LocalDate.now().plusDays(3).toString();
        View dialog = openWeekWithMarked(tomorrow);
        await(() -> text(dialog).contains(in3Days));
        View row = rowShowing(dialog, in3Days);
        // A day already marked at the server starts ticked.
        assertTrue(((android.widget.CheckBox) rowShowing(dialog, tomorrow).findViewById(R.id.dateCheckBox)).isChecked());
        row.findViewById(R.id.dateCheckBox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.markAvailable).performClick();
        await(() -> "Your attendance mark successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        java.util.Map<String, Boolean> marked = server.store().weeklyAttendance.get(3001);
        // Saving sends five days, marked or not, so the Store holds five entries.
        assertEquals(5, marked.size());
        // removeIf on the values view removes whole entries, leaving only the days marked
        // available.
        marked.values().removeIf(available -> !available);
        assertEquals(java.util.Set.of(tomorrow, in3Days), marked.keySet());
    }

    @Test
    public void aMarkedDayTheChauffeurUnticksStaysUntickedWhenItsRowIsShownAgain() throws InterruptedException {
        String tomorrow = LocalDate.now().plusDays(1).toString();
        androidx.recyclerview.widget.RecyclerView dialog = openWeekWithMarked(tomorrow);
        await(() -> text(dialog).contains(tomorrow));
        android.widget.CheckBox marked = rowShowing(dialog, tomorrow).findViewById(R.id.dateCheckBox);
        marked.performClick();

        // notifyDataSetChanged rebinds every row, so the untick must be kept outside the checkbox
        // itself to survive.
        dialog.getAdapter().notifyDataSetChanged(); // the rows are bound again, as when they scroll back into view
        // The wait lets the rebinding layout finish before the rows are read again.
        await(() -> !dialog.isLayoutRequested());
        assertFalse(((android.widget.CheckBox) rowShowing(dialog, tomorrow).findViewById(R.id.dateCheckBox)).isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.markAvailable).performClick();
        await(() -> "Your attendance mark successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The unticked day is stored as false rather than removed.
        assertFalse(server.store().weeklyAttendance.get(3001).get(tomorrow));
    }

    /** The row of a list showing the text. */
    static View rowShowing(View list, String shown) {
        // Only direct children are scanned, so just the rows currently laid out can match; null
        // when none shows the text.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            if (text(row).contains(shown)) return row;
        }
        return null;
    }

    @Test
    public void pagingBoardShowsTheGuestAndDownloadsTheBoard() throws InterruptedException {
        openHome();
        clickInCard("900101", R.id.viewPagingData);
        // The popup's text must hold both the guest name and the company shown with it.
        String popup = text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(popup, popup.contains("Priya Mehta") && popup.contains("Sharma Travels"));
        clickInCard("900101", R.id.viewPagingDownload);
        DownloadManager downloads = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Clicking download hands exactly one request to the DownloadManager.
        await(() -> shadowOf(downloads).getRequestCount() == 1);
        // The board URL is the server's base URL followed by "/PagingBoard/" and the booking id
        // with ".pdf".
        assertEquals(server.baseUrl() + "/PagingBoard/900101.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("900101", server.lastReceived("GetPagingBoard").get("BookingID"));
    }
}
