/*
 * Tests the receipt screen of one billed duty from start to finish. Each test seeds the server's
 * duty and a local UploadReceipt row, opens the screen from the home's pending-receipts list, then
 * plays the camera or gallery by writing an image and returning a result. The cases are a toll
 * upload followed by the finish call the sync job sends, a distance and time correction sent
 * through the offline queue, an upload the server refuses, a gallery upload that fails, and a
 * cancelled camera. The screen and the sync service are kept in fields so teardown can destroy
 * them. The local store and the FileProvider roots are cleared both before and after each test.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.model.UploadReceipt;
import com.lanbebex.carzonrent.service.taskservice.SocketSchedulerJobTest;
import com.lanbebex.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Receipts of a billed duty with a toll of Rs 100 are photographed and uploaded, the trip's distance and time
 * corrected, then all receipts are reported. */
public class UploadReceiptActivityTest extends ServerTestBase {

    /**
     * Set by open(). It stays null when a test fails before opening, which close() checks for.
     */
    private ActivityController<UploadReceiptActivity> screen;
    /**
     * Set only by the tests that run the sync job.
     */
    private ServiceController<?> sync;

    @Before
    public void billedWithToll() throws Exception {
        // Empties the app's local tables, so rows left by another test do not show up in the lists
        // or in the offline queue.
        SocketSchedulerJobTest.clearLocalStore(app);
        // On a device the public Pictures directory lies in the external storage (Robolectric keeps them apart, and
        // FileProvider keeps the roots an earlier test resolved).
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Clearing the cached roots makes FileProvider resolve them again against the external
        // storage directory set just above.
        forgetFileProviderRoots();
        // Duty 900101 is the one the local row below names. The refusal test sets receiptsPending
        // to false to make the server turn the upload down.
        Store.Duty duty = server.store().duty(900101);
        duty.billingDetails = "COR ID: 900101|Net Payable: Rs 1686";
        duty.toll = 100;
        duty.receiptsPending = true;
        // The local row the screen shows: its toll of 100 is the Total asserted later.
        UploadReceipt receipt = new UploadReceipt();
        receipt.setDutySlipNo(900101);
        receipt.setPassengerName("Priya Mehta");
        receipt.setPickUpDate("2026-12-18T18:30:00");
        receipt.setTotalToll(100);
        receipt.setDistanceTravelled("52");
        receipt.setTimeTaken("2Hr40min");
        receipt.setCanUpdate(true);
        app.getUploadReceiptsDao().create(receipt);
    }

    @After
    public void close() throws Exception {
        // Destroys the service first, then the screen, each only if the test created it. It then
        // repeats the setup's cleanup, so the next test finds empty tables and no cached roots.
        if (sync != null) sync.destroy();
        if (screen != null) screen.pause().stop().destroy();
        forgetFileProviderRoots();
        SocketSchedulerJobTest.clearLocalStore(app);
    }

    /**
     * FileProvider keeps resolved roots in the static map sCache, which survives from one test to
     * the next in the same class loader. Reflection reaches and clears it.
     */
    private static void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The home's pending-receipts list opens the receipts screen of the duty. */
    private UploadReceiptActivity open() {
        // These preferences are written before the home screen is launched, so they are already in
        // place when it starts.
        app.getPreferences().edit().putString("device_id", "DL01AB1234").putString("login_id", "70001")
                .putString("car_id", "3001").putString("car_status", "1").apply();
        CorMainActivity home = launch(CorMainActivity.class);
        home.findViewById(R.id.pendingReceiptsButton).performClick();
        // The button's work is posted to the main looper. Idling runs it, so the pending-receipts
        // dialog exists before its row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dutySlipDetail).performClick();
        // The receipts screen is built from the intent the dialog's row made the home start. It is
        // kept in screen so close() can destroy it.
        screen = Robolectric.buildActivity(UploadReceiptActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        return screen.get();
    }

    /** A toll receipt of the given amount: the amount dialog, then the camera or gallery button; the intent it opened. */
    private Intent openTollSource(UploadReceiptActivity activity, String amount, int button) {
        activity.findViewById(R.id.uploadTollReceipts).performClick();
        AlertDialog amountDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) amountDialog.findViewById(R.id.amountText)).setText(amount);
        amountDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The source chooser appears only after the amount dialog's press has been handled on the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Robolectric does not start the camera or gallery. The recorded intent is returned so the
        // caller can answer it with receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Toll receipt of the given amount from the camera: amount dialog, camera, the "unreadable receipt" check. */
    private void uploadTollPhoto(UploadReceiptActivity activity, String amount) throws Exception {
        Intent camera = openTollSource(activity, amount, R.id.btnCamera);
        // A 40 by 60 white JPEG is written to the path the screen saved under uri_saved_image, as
        // a camera would do before returning RESULT_OK.
        Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(app.getPreferences().getString("uri_saved_image", null))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the result the screen shows the unreadable-receipt dialog, and its btnUpload press
        // goes on with the upload.
        Dialog notReadable = ShadowDialog.getLatestDialog();
        notReadable.findViewById(R.id.btnUpload).performClick();
    }

    @Test
    public void aTollReceiptIsUploadedAndAllReceiptsReachTheServer() throws Exception {
        UploadReceiptActivity activity = open();
        // The total comes from the local row's toll of 100, before anything has been uploaded.
        assertEquals("Total: 100", ((TextView) activity.findViewById(R.id.totalTollAmount)).getText().toString());
        uploadTollPhoto(activity, "100");
        // Submitted moves to 100 only once the upload has returned, so this waits for the server's
        // reply before reading its store.
        await(() -> "Submitted: 100".equals(((TextView) activity.findViewById(R.id.remainingTollAmount)).getText().toString()));
        Store.Duty duty = server.store().duty(900101);
        // The expected file name contains the duty slip number 900101, the word Toll and the
        // amount 100.
        assertEquals("900101_Toll_1_100.jpeg", duty.receipts.get(0).get("fileName"));

        activity.findViewById(R.id.finishedUpload).performClick();
        // Confirms finishing, and the screen closes. The finish is sent only when the sync job
        // runs below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        sync = SocketSchedulerJobTest.runJob(app);
        await(() -> !server.store().duty(900101).receiptsPending);
        assertEquals("900101", server.lastReceived("AllReceiptsUploaded").get("DutySlipNo"));
    }

    @Test
    public void theTripsCorrectedDistanceAndTimeReachTheServerBeforeTheReceiptsFinish() throws Exception {
        // The duty's odometer readings and passenger times set what the screen fetches. 45262
        // minus 45210 gives 52 KM, and a start 160 minutes before the end gives 2Hr 40min.
        Store.Duty duty = server.store().duty(900101);
        long end = System.currentTimeMillis();
        duty.startOdometer = 45210;
        duty.endOdometer = 45262;
        duty.passengerStartAt = end - 160 * 60_000L;
        duty.passengerEndAt = end;
        UploadReceiptActivity activity = open();
        // The first press fetches the distance and time. Once they show, the button reads Update,
        // and the second press opens the correction dialog.
        activity.findViewById(R.id.updateSubmit).performClick();
        await(() -> "52 KM".equals(((TextView) activity.findViewById(R.id.distanceTravelled)).getText().toString()));
        assertEquals("2Hr 40min", ((TextView) activity.findViewById(R.id.timeTaken)).getText().toString());
        assertEquals("Update", ((TextView) activity.findViewById(R.id.updateSubmit)).getText().toString());

        activity.findViewById(R.id.updateSubmit).performClick();
        AlertDialog correction = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) correction.findViewById(R.id.inputKM)).setText("49");
        ((EditText) correction.findViewById(R.id.inputHours)).setText("1");
        ((EditText) correction.findViewById(R.id.inputMinutes)).setText("10");
        // Hours 1 and minutes 10 reach the server as 70 corrected minutes, along with 49 km and
        // the reason chosen by distanceHigh.
        correction.findViewById(R.id.distanceHigh).performClick();
        correction.findViewById(R.id.btnSubmit).performClick();
        assertTrue(ShadowToast.showedToast("Update of distance and time is successful"));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.finishedUpload).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // toll receipt pending
        shadowOf(Looper.getMainLooper()).idle();
        // The second confirmation appears only after the looper has handled the first one's press,
        // which is why idle runs between them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The correction and the finish wait in the offline table until the job empties it. The
        // asserts then read the duty the server changed.
        sync = SocketSchedulerJobTest.runJob(app);
        await(() -> app.getOfflineDBHandler().getTopOfflineTableRow().isEmpty());
        assertEquals(Integer.valueOf(49), duty.correctedKm);
        assertEquals(Integer.valueOf(70), duty.correctedMinutes);
        assertEquals("Distance high", duty.correctionReason);
        assertFalse(duty.receiptsPending);
    }

    @Test
    public void aReceiptTheServerRefusesEndsTheUpload() throws Exception {
        // With receiptsPending false the server refuses the receipt. The screen then returns to
        // the home, the local row is gone and no receipt is stored.
        server.store().duty(900101).receiptsPending = false;
        UploadReceiptActivity activity = open();
        uploadTollPhoto(activity, "100");
        await(() -> ShadowToast.showedToast("Cannot Upload as time has passed"));
        assertEquals(CorMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getUploadReceiptsDao().queryForAll().isEmpty());
        assertFalse(server.store().duty(900101).receipts.size() > 0);
    }

    @Test
    public void aGalleryReceiptThatDoesNotReachTheServerIsKeptForAnotherTry() throws Exception {
        // Every UploadReceiptImage call now throws, so the upload fails with the no-internet
        // toast.
        server.register("UploadReceiptImage", (params, store) -> {
            throw new IllegalStateException("no network");
        });
        UploadReceiptActivity activity = open();
        Intent gallery = openTollSource(activity, "100", R.id.btnGallery);
        // The chosen image is written to the cache directory and returned as a file Uri in the
        // result's data.
        java.io.File picked = new java.io.File(app.getCacheDir(), "receipt.jpeg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUpload).performClick();

        await(() -> ShadowToast.showedToast("No internet. Please try again!!!"));
        // The screen stays open and the local row remains.
        assertFalse(activity.isFinishing());
        assertEquals(1, app.getUploadReceiptsDao().queryForAll().size());
    }

    @Test
    public void aCancelledCameraLeavesNoProgressOnTheScreen() throws Exception {
        UploadReceiptActivity activity = open();
        Intent camera = openTollSource(activity, "100", R.id.btnCamera);

        // A cancelled camera returns no image. The loop then checks that no ProgressDialog shown
        // during the test is still showing.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }
}
