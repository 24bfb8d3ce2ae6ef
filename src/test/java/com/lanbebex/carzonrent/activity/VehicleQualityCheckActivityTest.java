/*
 * Tests the car's own quality check screen against the test server, with the car online over
 * Wi-Fi. It covers the question list, the toast that names the first unanswered question, the
 * answers the server records, and the photo step whose Done needs the front photo. Two more tests
 * close the screen while a request is still out, one where the answer call throws and one during a
 * photo upload. Both wait for the progress dialog to go away, and the second also checks that the
 * photo still reaches the store.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.server.Store;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** The car's own quality check screen: its question list, the unanswered-question check, the answers sent. */
public class VehicleQualityCheckActivityTest extends ServerTestBase {

    @Before
    public void onlineCar() throws Exception {
        // The car id and status are written before any screen in these tests is launched.
        app.getPreferences().edit().putString("car_id", "3001").putString("car_status", "1").apply();
        // The shadow ConnectivityManager reports a connected Wi-Fi network as the active one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // As on a device, the public Pictures folder lies in the external storage (Robolectric keeps the two apart).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // FileProvider keeps the roots it first read for the class loader's life; each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Types the odometer reading, the one question without a default answer. */
    private void answerTheOdometer(VehicleQualityCheckActivity activity) throws InterruptedException {
        // The odometer question is at adapter position 2, the third item. Its holder exists only
        // once the list has laid it out, hence the wait.
        RecyclerView list = activity.findViewById(R.id.quality_check_questions_list);
        await(() -> list.findViewHolderForAdapterPosition(2) != null);
        ((EditText) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.et_quality_check_free_text)).setText("45210");
    }

    /** Photographs the car's front: the camera (absent here) is played by writing its file. */
    private void photographTheFront(VehicleQualityCheckActivity activity) throws Exception {
        RecyclerView photos = activity.findViewById(R.id.quality_check_images_grid);
        // The front photo is the grid's first cell, and clicking its frame starts an
        // ACTION_IMAGE_CAPTURE request.
        await(() -> photos.findViewHolderForAdapterPosition(0) != null);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frame_quality_check_image).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 64 by 48 JPEG is written to the path stored under uri_quality_check_image before
        // RESULT_OK is returned.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(app.getPreferences().getString("uri_quality_check_image", null))) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Opens the check in a screen the test closes itself, answers it and presses submit. */
    private ActivityController<VehicleQualityCheckActivity> submitTheAnswers() throws InterruptedException {
        // Built here rather than through launch, so the caller holds the controller and can pause,
        // stop and destroy the screen while a request is out.
        ActivityController<VehicleQualityCheckActivity> screen = Robolectric.buildActivity(VehicleQualityCheckActivity.class).setup();
        VehicleQualityCheckActivity activity = screen.get();
        await(() -> activity.findViewById(R.id.btn_submit_questions) != null);
        answerTheOdometer(activity);
        activity.findViewById(R.id.btn_submit_questions).performClick();
        return screen;
    }

    @Test
    public void theCarsCheckNeedsEveryAnswerBeforeSendingThenItsPhotos() throws Exception {
        VehicleQualityCheckActivity activity = launch(VehicleQualityCheckActivity.class);
        await(() -> activity.findViewById(R.id.btn_submit_questions) != null);
        RecyclerView list = activity.findViewById(R.id.quality_check_questions_list);
        assertEquals(3, list.getAdapter().getItemCount()); // two yes/no questions and the odometer reading

        // With the odometer still empty, submitting names question 3 in a toast and sends nothing.
        activity.findViewById(R.id.btn_submit_questions).performClick();
        assertEquals("Please attempt Que Number 3", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastReceived("SaveResponsesForCarQualityCheck"));

        answerTheOdometer(activity);
        activity.findViewById(R.id.btn_submit_questions).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("quality_check_images") != null);
        Set<String> recorded = new TreeSet<>();
        // Each recorded answer becomes id=answer, with ! added when it carries a booking id. The
        // sorted set makes the comparison independent of order, and the expected string has no !.
        for (Store.QualityAnswer a : server.store().qualityAnswers) recorded.add(a.questionId + "=" + a.answer + (a.bookingId == null ? "" : "!"));
        // Questions 501 and 502 keep their default NO, and 504 holds the typed odometer reading.
        assertEquals("[501=NO, 502=NO, 504=45210]", recorded.toString());
        assertTrue(server.lastReceived("SaveResponsesForCarQualityCheck").has("Answers"));

        // The photo screen: Done needs the photo.
        activity.findViewById(R.id.btn_done).performClick();
        assertEquals("Please upload image for Photo of the car from the front", ShadowToast.getTextOfLatestToast());
        photographTheFront(activity);
        // The photo is recorded as a fourth answer, for question 511.
        await(() -> server.store().qualityAnswers.size() == 4);
        assertEquals(511, server.store().qualityAnswers.get(3).questionId);
        assertEquals("soap", server.lastReceived("UploadCarQualityImage_New1").kind());
        // Done is pressed inside the wait because it passes only after the upload has returned.
        // The wait ends on the first press that finishes the screen.
        await(() -> {
            activity.findViewById(R.id.btn_done).performClick();
            return activity.isFinishing();
        });
    }

    @Test
    public void anAnswerThatFailsAfterTheScreenClosedIsDroppedQuietly() throws Exception {
        // Every save call throws, so the request fails while its progress dialog is showing.
        server.register("SaveResponsesForCarQualityCheck", (params, store) -> {
            throw new IllegalStateException("no network");
        });
        ActivityController<VehicleQualityCheckActivity> screen = submitTheAnswers();
        Dialog saving = ShadowDialog.getLatestDialog();

        // The screen is destroyed while the failing request is still out. The wait passes once the
        // dialog is dismissed.
        screen.pause().stop().destroy();
        await(() -> !saving.isShowing());
    }

    @Test
    public void aPhotoUploadThatReturnsAfterTheScreenClosedIsKept() throws Exception {
        ActivityController<VehicleQualityCheckActivity> screen = submitTheAnswers();
        VehicleQualityCheckActivity activity = screen.get();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("quality_check_images") != null);
        photographTheFront(activity);
        // Right after the photo, the latest dialog is the upload's progress dialog.
        Dialog uploading = ShadowDialog.getLatestDialog();

        screen.pause().stop().destroy();
        await(() -> !uploading.isShowing());
        // The upload still completes after the screen is gone, and the photo answer for 511 is
        // stored.
        assertEquals(511, server.store().qualityAnswers.get(3).questionId);
    }
}
