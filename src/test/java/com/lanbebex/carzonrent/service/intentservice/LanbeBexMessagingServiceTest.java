/*
 * Tests push handling. A message with an id and text opens AlertActivity, and confirming its
 * dialog saves the text and two notification rows. The acknowledgement work, enqueued by
 * LanbeBexService, starts UploadNotificationAcknowledgement, which posts the rows to the test
 * server and empties the table. A duty push instead stores a duty slip and starts
 * LanbeBexNotificationService, whose handling opens DutySlipActivity. Setup saves a last known
 * position that the acknowledgements carry.
 */
package com.lanbebex.carzonrent.service.intentservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.RemoteMessage;
import com.lanbebex.carzonrent.LoggedInChauffeur;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.activity.AlertActivity;
import com.lanbebex.carzonrent.activity.DutySlipActivity;
import com.lanbebex.carzonrent.service.LanbeBexService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** A push opens AlertActivity; its acknowledgements are stored and sent by the acknowledgement work. */
public class LanbeBexMessagingServiceTest extends ServerTestBase {

    @Before
    public void logInWithKnownLocation() {
        LoggedInChauffeur.logIn(server, app);
        // cor_time is in seconds; the position 28.6129/77.2295 saved here is what the
        // acknowledgements report as the current location.
        app.getPreferences().edit().putString("cor_lat", "28.6129").putString("cor_lang", "77.2295")
                .putLong("cor_time", System.currentTimeMillis() / 1000).commit();
    }

    /** The push server's part: a data message delivered to the app's messaging service. */
    private Intent push(String id, String message) {
        LanbeBexMessagingService service = Robolectric.buildService(LanbeBexMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("fleet@fcm.googleapis.com").addData("id", id).addData("message", message).build());
        // The activity the messaging service asked to start is returned so the caller can launch
        // it.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushIsShownAndItsAcknowledgementsReachTheServer() throws Exception {
        Intent alert = push("m-17", "Collect the fuel receipt");
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());

        launch(AlertActivity.class, alert);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Collect the fuel receipt", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Clicking the positive button is the user's acknowledgement; idling the looper runs what
        // the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getPreferences().getString("gcm_message", "").contains("Collect the fuel receipt"));
        // One push leaves two rows, and both are later sent as acknowledgements.
        assertEquals(2, app.getNotificationDao().queryForAll().size());

        // Starting LanbeBexService enqueues acknowledge_notification_job, which the test driver
        // then releases.
        Robolectric.buildService(LanbeBexService.class).create().startCommand(0, 1);
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("acknowledge_notification_job").get()) {
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(info.getId());
            WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
        }
        // The job starts UploadNotificationAcknowledgement rather than sending itself, so that
        // service is run by hand.
        runStarted(UploadNotificationAcknowledgement.class);
        // Completion is checked on both sides: two acks at the server and no row left in the
        // gcm_notification table.
        await(() -> server.store().pushAcks.size() == 2
                && DatabaseUtils.queryNumEntries(app.getLanbeBexDatabaseHelper().getReadableDatabase(), "gcm_notification") == 0);

        List<Map<String, String>> acks = server.store().pushAcks;
        assertEquals("m-17", acks.get(1).get("MessageId"));
        // Car id and latitude come from the logged-in chauffeur and the position saved in setup.
        assertEquals("3001", acks.get(1).get("CarId"));
        assertEquals("28.6129", acks.get(1).get("CurrentLocationLat"));
        assertTrue(acks.stream().anyMatch(a -> "USER_ACK".equals(a.get("AcknowledgementType"))));
        assertEquals(0, app.getNotificationDao().queryForAll().size());
    }

    @Test
    public void dutyPushIsStoredAndPutOnScreen() throws Exception {
        LanbeBexMessagingService service = Robolectric.buildService(LanbeBexMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("fleet@fcm.googleapis.com")
                .addData("duty", "{\"DutySlipNo\":\"900177\",\"PassengerName\":\"Neha Jain\"}").build());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, app.getDutySlipInfoDao().queryForEq("dutySlipNumber", "900177").size());
        Intent started = null;
        // The loop drains the started-service queue and keeps only the last intent.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) started = next;
        assertEquals(LanbeBexNotificationService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly with the same intent, so the activity start is
        // recorded on the shadow app.
        Robolectric.buildService(LanbeBexNotificationService.class, started).create().get().onHandleIntent(started);
        assertEquals(DutySlipActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the service the system was asked to start (the other started services stay aside). */
    private void runStarted(Class<? extends Service> serviceClass) {
        // Started intents of other classes are taken off the queue and dropped during the search.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (serviceClass.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(serviceClass, started).create().startCommand(0, 1);
                return;
            }
        }
        // Fails when the queue empties before the wanted service appears.
        throw new AssertionError(serviceClass.getSimpleName() + " not started");
    }
}
