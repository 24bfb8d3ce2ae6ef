/*
 * Tests the vendor's upcoming-duty screen, reached from VendorHomeActivity. openWithCars starts a
 * vendor session, follows the home screen's upcoming-duty tile, and waits until GetCabsUnderVendor
 * has filled the car spinner. searchCar selects a car, runs the search and finds a duty's card by
 * its text through the recursive card and shows helpers. The tests then reassign or de-allocate
 * that duty through the follow-up AlertDialogs and check the allocation update the server stored.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.server.Received;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The vendor's upcoming duties per car, re-allocating an accepted duty to another car and chauffeur or de-allocating it. */
public class FutureDutyActivityVendorTest extends ServerTestBase {

    /**
     * openWithCars sets this field; searchCar and the tests look up views on it.
     */
    private FutureDutyActivity screen;

    private Spinner openWithCars() throws Exception {
        VendorSession.start(app, VendorSession.CARS);
        VendorHomeActivity home = launch(VendorHomeActivity.class);
        home.findViewById(R.id.upcomingDutyView).performClick();
        screen = launch(FutureDutyActivity.class, shadowOf(home).getNextStartedActivity());
        Spinner cars = screen.findViewById(R.id.carSelector);
        // A count above one means the cars have arrived after the spinner's first entry. The first
        // test sees three entries in all.
        await(() -> server.lastReceived("GetCabsUnderVendor") != null && cars.getAdapter() != null && cars.getAdapter().getCount() > 1);
        return cars;
    }

    /** The duty card (R.id.cv) under the view that shows the text, or null. */
    private static View card(View root, String shown) {
        // A depth-first search that descends only into visible containers, so cards in a hidden
        // list never match. The first matching card in child order wins.
        if (!(root instanceof ViewGroup) || root.getVisibility() != View.VISIBLE) return null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            if (child.getId() == R.id.cv && shows(child, shown)) return child;
            View found = card(child, shown);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean shows(View view, String shown) {
        // This is a substring match, so a booking id also matches inside longer text.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(shown)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), shown)) return true;
        }
        return false;
    }

    private View searchCar(Spinner cars, int position, String duty) throws Exception {
        cars.setSelection(position);
        screen.findViewById(R.id.searchRides).performClick();
        // Searching the whole decor view finds the card wherever the screen places its list.
        await(() -> card(screen.getWindow().getDecorView(), duty) != null);
        return card(screen.getWindow().getDecorView(), duty);
    }

    @Test
    public void theChosenCarsDutiesAreShown() throws Exception {
        Spinner cars = openWithCars();
        assertEquals(3, cars.getAdapter().getCount());
        searchCar(cars, 1, "900101");
        Received asked = server.lastReceived("GetDutiesForBidding_DeviceIdentification");
        // Spinner position 1 is car 3001, the first car after the leading entry.
        assertEquals("3001", asked.get("Carid"));
        assertEquals("2001", asked.get("CarVendorId"));
    }

    @Test
    public void anAcceptedDutyIsReallocatedToAnotherCarAndChauffeur() throws Exception {
        View duty = searchCar(openWithCars(), 1, "900101");
        duty.findViewById(R.id.reassign).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the confirmation posted before the wait for the
        // allocation form begins.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.allocateSubmit) != null);

        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) form.findViewById(R.id.inputCarModel)).setSelection(2);
        Spinner chauffeurs = form.findViewById(R.id.inputChauffeurName);
        chauffeurs.setSelection(3);
        assertEquals("Vijay (Phone: 9810000004)", chauffeurs.getSelectedItem());
        form.findViewById(R.id.allocateSubmit).performClick();

        await(() -> "Successful duty re-allocation.".equals(ShadowToast.getTextOfLatestToast()));
        Received update = server.lastReceived("UpdateLanbeBexDutyAllocation");
        assertEquals("REALLOC", update.get("UpdateType"));
        assertEquals("4004", update.get("NewChauffeurId"));
        assertEquals(Integer.valueOf(3002), server.store().duty(900101L).carId);
    }

    @Test
    public void aDeallocatedDutyLeavesTheCar() throws Exception {
        app.getPreferences().edit().putBoolean("deallocationYN", true).apply(); // left by vendor1's push-token registration
        View duty = searchCar(openWithCars(), 1, "900101");
        duty.findViewById(R.id.reject).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinnerReasonForUpdate) != null);

        // The reason spinner keeps its default choice, and the form is submitted as it is.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();

        await(() -> "Successful duty rejection.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("DEALLOC", server.lastReceived("UpdateLanbeBexDutyAllocation").get("UpdateType"));
        assertNull(server.store().duty(900101L).carId);
    }

    @Test
    public void noDutiesAreAskedForBeforeACarIsChosen() throws Exception {
        openWithCars();
        screen.findViewById(R.id.searchRides).performClick();
        // Idling the main looper runs whatever the click posted before checking that no duty
        // request was recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.lastReceived("GetDutiesForBidding_DeviceIdentification"));
    }
}
