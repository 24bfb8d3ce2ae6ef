/*
 * Covers car onboarding started from the vendor home: the registration dialog, the server's car
 * record, the local OnBoardCar row and the registration-copy upload. startFromVendorHome sets
 * vendor preferences and follows the home card into OnBoardCarActivity, and submitRegistration
 * fills the RC dialog and submits it. pickDate, awaitDialog, takePhoto and follow come from
 * OnboardingTestBase.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.model.OnBoardCar;
import com.lanbebex.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The vendor onboards a car from the vendor home. */
public class OnBoardCarActivityTest extends OnboardingTestBase {

    private OnBoardCarActivity startFromVendorHome() throws InterruptedException {
        // vendor_login with car_id 2001 makes the home screen act for vendor 2001, which becomes
        // the new car's vendorId.
        app.getPreferences().edit().putBoolean("vendor_login", true).putString("car_id", "2001").apply();
        VendorHomeActivity home = launch(VendorHomeActivity.class);
        home.findViewById(R.id.onBoardCarCard).performClick();
        return follow(home, OnBoardCarActivity.class);
    }

    /**
     * With an empty number only that field is set, so the refusal can come only from the missing
     * number; otherwise the date, make, model and petrol are filled as well.
     */
    private AlertDialog submitRegistration(OnBoardCarActivity screen, String regnNo) throws InterruptedException {
        screen.findViewById(R.id.vehicleRCAdd).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.inputRegistrationNumber)).setText(regnNo);
        if (!regnNo.isEmpty()) {
            pickDate(form);
            ((Spinner) form.findViewById(R.id.inputCarMake)).setSelection(1);
            // Lets the model spinner load the models for the chosen make before index 1 is picked;
            // the test expects this to be Toyota Innova Crysta.
            shadowOf(Looper.getMainLooper()).idle();
            ((Spinner) form.findViewById(R.id.inputCarModel)).setSelection(1);
            ((RadioButton) form.findViewById(R.id.petrol)).setChecked(true);
        }
        form.findViewById(R.id.vehicleRCSubmit).performClick();
        return form;
    }

    @Test
    public void vendorOnboardsACarWithItsRegistrationCopy() throws Exception {
        OnBoardCarActivity screen = startFromVendorHome();
        // Typed with spaces, but the store finds it as DL02XY4321, so the spaces are gone by the
        // time it reaches the server.
        AlertDialog form = submitRegistration(screen, "DL 02 XY 4321");
        // The photo goes into the dialog that follows the form; the "Image saved" toast marks the
        // upload as done.
        takePhoto(screen, awaitDialog(form));
        await(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));

        Store.Car car = server.store().carByRegnNo("DL02XY4321");
        assertEquals(2001, car.vendorId);
        assertEquals("Toyota Innova Crysta", car.model);
        assertEquals(1, car.fuelTypeId);
        assertNotNull(car.registrationDate);
        // The local row carries the server's car id and still reads Document upload pending after
        // the one page arrived.
        OnBoardCar row = app.getOnBoardCarDao().queryForAll().get(0);
        assertEquals(car.id, row.getVendorCarId());
        assertEquals("Document upload pending", row.getVehicleRCState());
        Store.OnboardingDocument doc = server.store().onboardingDocuments.get(0);
        assertEquals(String.valueOf(car.id), doc.identifier);
        assertEquals("CAR_DOCUMENT", doc.type);
        assertEquals("RegistrationCopy", doc.documentType);
        assertEquals(1, doc.pages.size());
    }

    @Test
    public void aCarNeedsANewRegistrationNumber() throws Exception {
        OnBoardCarActivity screen = startFromVendorHome();
        submitRegistration(screen, "");
        assertEquals("Please enter registration number", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastReceived("UpdateCarDetails"));

        // Counted before the duplicate attempt, so the test can show that DL01AB1234, already in
        // the store, adds no car.
        int cars = server.store().cars.size();
        submitRegistration(screen, "DL01AB1234");
        await(() -> ShadowToast.getTextOfLatestToast().contains("already registered"));
        assertEquals("Car DL01AB1234 is already registered.", ShadowToast.getTextOfLatestToast());
        assertEquals(cars, server.store().cars.size());
        assertEquals(0, app.getOnBoardCarDao().countOf());
    }
}
