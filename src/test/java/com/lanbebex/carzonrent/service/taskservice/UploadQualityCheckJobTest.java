/*
 * Tests that quality-check rows saved offline are replayed to the server by UploadQualityCheckJob
 * through OfflineQualityChecksSyncService. Setup empties the offline table and sets
 * cor_quality_checks_sync. stored() inserts rows, and runJob runs the job synchronously, then runs
 * the sync service the job started. In one test the answers and photo are accepted, the table
 * empties and, after a later run, the flag ends false, so a third run starts nothing. In the other
 * test the server refuses the image, and both rows and the flag remain.
 */
package com.lanbebex.carzonrent.service.taskservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.model.QualityCheckOfflinePayload;
import com.lanbebex.carzonrent.service.intentservice.OfflineQualityChecksSyncService;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Set;
import java.util.TreeSet;

/** Quality checks stored offline are replayed by UploadQualityCheckJob through OfflineQualityChecksSyncService. */
public class UploadQualityCheckJobTest extends ServerTestBase {

    /**
     * Sent as the imageStr of a SCREEN_TWO_IMAGE payload; the first test expects the server to
     * record it as an image, whereas the second test's "not a photo!" is refused.
     */
    private static final String PHOTO = "/9j/4AAQSkZJRgABAQAAAQABAAD/2wBDAAEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQE=";

    /**
     * The same handler the job's sync reads, obtained through getInstance with the app context.
     */
    private RentMeterDBHandler db;

    @Before
    public void checkedOffline() {
        db = RentMeterDBHandler.getInstance(app);
        // Removes the rows the handler returns, so each test replays only the rows it stores
        // itself.
        for (QualityCheckOfflinePayload row : db.getTopQualityChecksOfflinePayloads()) db.deleteTopQualityCheckOfflineTableRow(row.getId());
        // The flag the job consults; the refusal test asserts it is still true afterwards.
        app.getPreferences().edit().putBoolean("cor_quality_checks_sync", true).apply();
    }

    private void stored(RentMeterEnums.QualityCheckOfflinePayloadType type, String payload) {
        // The payload type goes in as its enum name and the time as a millisecond string.
        db.insertQualityCheckOfflineData(type.toString(), payload, String.valueOf(System.currentTimeMillis()));
    }

    /** Runs the job as WorkManager does, then the sync service it starts (false when it starts none). */
    private boolean runJob() throws Exception {
        // Reinitialising on each call gives every run a fresh test WorkManager, and
        // SynchronousExecutor makes the work run on this thread, so the job has finished when the
        // enqueue result returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(UploadQualityCheckJob.class)).getResult().get();
        // Only the next started service is looked at; null means the job started no sync, which is
        // the false case.
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) return false;
        assertEquals(OfflineQualityChecksSyncService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the intent service's work on the test thread instead of a worker
        // thread.
        Robolectric.buildIntentService(OfflineQualityChecksSyncService.class, started).create().handleIntent();
        return true;
    }

    @Test
    public void offlineAnswersAndPhotoReachTheServer() throws Exception {
        stored(RentMeterEnums.QualityCheckOfflinePayloadType.SCREEN_ONE_QUESTIONS, "{\"CarId\":\"3001\",\"CarStatus\":\"1\",\"CarVendorId\":\"3001\","
                + "\"BookingID\":\"900101\",\"Answers\":[{\"QuestionId\":501,\"Answer\":\"YES\"},{\"QuestionId\":502,\"Answer\":\"YES\"}]}");
        stored(RentMeterEnums.QualityCheckOfflinePayloadType.SCREEN_TWO_IMAGE, "{\"CarId\":\"3001\",\"CarStatus\":\"1\",\"CarVendorId\":\"3001\","
                + "\"questionID\":511,\"imageStr\":\"" + PHOTO + "\",\"BookingId\":\"900101\",\"IsprimaryImages\":\"false\"}");

        assertTrue(runJob());
        // Waits until the sync has removed every replayed row from the offline table.
        await(() -> db.getTopQualityChecksOfflinePayloads().isEmpty());
        Set<String> recorded = new TreeSet<>();
        // Each answer becomes "id=answer", or "id=photo" when an image is present; for example,
        // question 511 with an image gives "511=photo". The TreeSet sorts the entries, so upload
        // order does not matter.
        for (Store.QualityAnswer a : server.store().qualityAnswers) recorded.add(a.questionId + "=" + (a.image != null ? "photo" : a.answer));
        assertEquals("[501=YES, 502=YES, 511=photo]", recorded.toString());
        // The image went to the server as a SOAP request rather than another request kind.
        assertEquals("soap", server.lastReceived("UploadCarQualityImage_New1").kind());

        assertTrue(runJob()); // nothing left: the flag is cleared and the job starts no more syncs
        assertFalse(app.getPreferences().getBoolean("cor_quality_checks_sync", true));
        assertFalse(runJob());
    }

    @Test
    public void checksTheServerRefusesAreKeptForTheNextRun() throws Exception {
        stored(RentMeterEnums.QualityCheckOfflinePayloadType.SCREEN_ONE_QUESTIONS, "{\"CarId\":\"3001\",\"CarStatus\":\"1\",\"CarVendorId\":\"3001\","
                + "\"BookingID\":\"900101\",\"Answers\":[{\"QuestionId\":501,\"Answer\":\"YES\"}]}");
        stored(RentMeterEnums.QualityCheckOfflinePayloadType.SCREEN_TWO_IMAGE, "{\"CarId\":\"3001\",\"CarStatus\":\"1\",\"CarVendorId\":\"3001\","
                + "\"questionID\":511,\"imageStr\":\"not a photo!\",\"BookingId\":\"900101\"}");

        assertTrue(runJob());
        // A refusal is only known once both endpoints have received their requests.
        await(() -> server.lastReceived("SaveResponsesForCarQualityCheck_New") != null
                && server.lastReceived("UploadCarQualityImage_New1") != null);
        // The pause and the idle let responses that are handled later, including work queued on
        // the main looper, finish before the rows are counted.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Neither row is deleted, and no answer was recorded on the server, not even for question
        // 501.
        assertEquals(2, db.getTopQualityChecksOfflinePayloads().size());
        assertTrue(server.store().qualityAnswers.isEmpty());
        // A default of false means only a stored true passes.
        assertTrue(app.getPreferences().getBoolean("cor_quality_checks_sync", false));
    }
}
