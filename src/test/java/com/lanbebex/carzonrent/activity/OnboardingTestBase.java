package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.model.DocumentWisePageCount;
import com.lanbebex.carzonrent.model.OnBoardCar;
import com.lanbebex.carzonrent.model.OnBoardChauffeur;
import com.lanbebex.carzonrent.model.OnBoardImage;
import com.lanbebex.carzonrent.model.OnBoardProfile;
import com.lanbebex.carzonrent.model.OnBoardVendor;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Onboarding tests (vendor, car and chauffeur): follows the screens the app starts and plays the camera's part. */
abstract class OnboardingTestBase extends ServerTestBase {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void freshOnboardingState() throws Exception {
        // As on a device, the public Pictures directory lies inside the external storage the provider shares
        // (Robolectric keeps them apart), and FileProvider forgets the roots an earlier test resolved.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The app's database helper is one instance for the whole run: start each test without onboarding rows.
        for (Class<?> table : new Class<?>[]{OnBoardProfile.class, OnBoardVendor.class, OnBoardCar.class,
                OnBoardChauffeur.class, OnBoardImage.class}) {
            TableUtils.clearTable(app.getLanbeBexDatabaseHelper().getConnectionSource(), table);
        }
    }

    @After
    public void closeOpened() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
    }

    /** The page counts per document as the app gets them from GetStaticDataForVendorOnboarding. */
    protected DocumentWisePageCount pageCount() {
        return new Gson().fromJson(new Gson().toJson(server.store().documentPageCounts), DocumentWisePageCount.class);
    }

    /** Starts the activity with the given extras, as another screen of the app does. */
    protected <T extends Activity> T open(Class<T> activityClass, Bundle extras) {
        Intent intent = new Intent(app, activityClass).putExtras(extras);
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Starts the activity the given one started last, as the system would, and checks its class. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The dialog shown last, other than a progress dialog (waiting for it while background work runs). */
    protected AlertDialog awaitDialog(AlertDialog old) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != old
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks a date in the screen's date-time picker (the form's calendar icon), pressing "Set". */
    protected void pickDate(AlertDialog form) throws InterruptedException {
        form.findViewById(R.id.pick_up_date_time_calendar).performClick();
        AlertDialog picker = awaitDialog(form);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the press on through the main looper
    }

    /**
     * Presses "Camera" in the chooser the screen shows and plays the camera app: writes a photo to the file
     * the screen asked for and returns RESULT_OK to it.
     */
    protected void takePhoto(Activity activity, AlertDialog chooser) throws Exception {
        chooser.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(activity).getNextStartedActivity(); // the camera app, started here in the test's hands
        String path = app.getPreferences().getString("uri_saved_image", null);
        assertNotNull(path);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }
}
