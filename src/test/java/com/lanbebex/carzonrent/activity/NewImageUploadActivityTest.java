/*
 * Checks the quality-check photo step when the server cannot be reached: the photo must be queued
 * as an offline payload and the activity must still finish. The test empties the offline queue,
 * sets car preferences, points the server property at a port with no listener, and launches
 * NewImageUploadActivity with the extras the photo step expects. It then takes a photo, accepts it
 * in ShowPhotoFragment, and reads back the single queued row and its JSON payload.
 */
package com.lanbebex.carzonrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.fragment.ShowPhotoFragment;
import com.lanbebex.carzonrent.model.QualityCheckOfflinePayload;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The vehicle quality check's photo step: a photo that cannot be uploaded is kept for the replay and the check goes on. */
public class NewImageUploadActivityTest extends ServerTestBase {

    @Test
    public void aPhotoThatCannotBeUploadedIsKeptForReplay() throws Exception {
        RentMeterDBHandler db = RentMeterDBHandler.getInstance(app);
        // Removes rows left by earlier runs so that exactly one payload can be asserted; it
        // removes only the rows getTopQualityChecksOfflinePayloads returns.
        for (QualityCheckOfflinePayload row : db.getTopQualityChecksOfflinePayloads()) db.deleteTopQualityCheckOfflineTableRow(row.getId());
        app.getPreferences().edit().putString("car_id", "3001").putString("car_status", "1").apply();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty(LanbeBexFactory.SERVER_PROPERTY, "http://127.0.0.1:1"); // nothing listens there

        // The intent QualityQuestionsFragment starts the photo step with.
        Intent intent = new Intent(app, NewImageUploadActivity.class)
                .putExtra(NewImageUploadActivity.DATA, "{\"ScreenName\":\"Vehicle photos\",\"IsSurveyMandatory\":true,"
                        + "\"Questions\":[{\"QuestionId\":511,\"QuestionText\":\"Photo of the car from the front\"}]}")
                .putExtra(NewImageUploadActivity.ACCEPTED_DUTY_DATA, "{\"bookingId\":\"900101\"}")
                .putExtra(NewImageUploadActivity.BOOKING_ID, "900101")
                .putExtra(NewImageUploadActivity.IS_PRIMARY_IMAGES, false);
        // setup takes the activity through create, start and resume; idling the main looper then
        // runs queued work before the capture click.
        NewImageUploadActivity camera = Robolectric.buildActivity(NewImageUploadActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking btn_ leads to the preview fragment tagged ShowPhotoFragment.TAG, added
        // asynchronously, so the test waits for it before accepting with linear_yes.
        camera.findViewById(R.id.btn_).performClick();
        await(() -> camera.getSupportFragmentManager().findFragmentByTag(ShowPhotoFragment.TAG) != null);
        ((ShowPhotoFragment) camera.getSupportFragmentManager().findFragmentByTag(ShowPhotoFragment.TAG))
                .getView().findViewById(R.id.linear_yes).performClick();

        // Even though the upload fails, the activity must finish, as it does after a normal
        // upload.
        await(camera::isFinishing);
        List<QualityCheckOfflinePayload> kept = db.getTopQualityChecksOfflinePayloads();
        assertEquals(1, kept.size());
        // The queued row is SCREEN_TWO_IMAGE, with question 511 and booking 900101 taken from the
        // intent extras.
        assertEquals("SCREEN_TWO_IMAGE", kept.get(0).getPayloadType());
        JSONObject payload = new JSONObject(kept.get(0).getPayload());
        assertEquals(511, payload.getInt("questionID"));
        assertEquals("900101", payload.getString("BookingId"));
        assertTrue(payload.getString("imageStr").startsWith("/9j/")); // a JPEG
        // The cor_quality_checks_sync flag must be set along with the queued row.
        assertTrue(app.getPreferences().getBoolean("cor_quality_checks_sync", false));
        // Nothing reached the test server, since the upload was aimed at the address with no
        // listener.
        assertTrue(server.received().isEmpty());
    }
}
