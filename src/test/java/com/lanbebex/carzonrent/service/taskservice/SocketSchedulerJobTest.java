/*
 * Checks offline replay. Duty actions saved as rows with a JSON payload are picked up by
 * SocketSchedulerJob, which starts OfflineDataSync to send them to the server in order. Setup
 * clears leftover local rows and gives duty 900101 an ended trip with odometer readings and times,
 * and teardown destroys the sync service and clears again. runJob and clearLocalStore are public
 * static so other tests can share them, and runJob reinitialises WorkManager on every call.
 */
package com.lanbebex.carzonrent.service.taskservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.Gson;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.model.OfflineDuty;
import com.lanbebex.carzonrent.service.intentservice.OfflineDataSync;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.server.Store;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;

/** Duty actions stored offline are replayed by the scheduler job through OfflineDataSync. */
public class SocketSchedulerJobTest extends ServerTestBase {

    /**
     * The sync service of the current test, destroyed in teardown; it stays null when the job
     * started none.
     */
    private ServiceController<OfflineDataSync> sync;

    /** Runs the scheduler job as WorkManager does and the sync service it starts; null when it starts none. */
    public static ServiceController<OfflineDataSync> runJob(LanbeBexFactory app) throws Exception {
        // A SynchronousExecutor runs the enqueued work inline, so the started-service queue can be
        // read right after the result is awaited.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(SocketSchedulerJob.class)).getResult().get();
        Intent started = shadowOf(app).getNextStartedService();
        // The intent the job started is reused, so the service receives the same extras.
        return started == null ? null : Robolectric.buildService(OfflineDataSync.class, started).create().startCommand(0, 1);
    }

    /**
     * Empties what the app's singleton databases keep from an earlier test (offline rows, pending receipts) and
     * re-enables ButterKnife's click debounce, whose re-enabling post an earlier test's looper reset may drop.
     */
    public static void clearLocalStore(LanbeBexFactory app) throws Exception {
        // Rows are fetched from the top of the table in batches and deleted until a fetch comes
        // back empty.
        for (List<OfflineDuty> rows = app.getOfflineDBHandler().getTopOfflineTableRow(); !rows.isEmpty();
             rows = app.getOfflineDBHandler().getTopOfflineTableRow()) {
            for (OfflineDuty row : rows) app.getOfflineDBHandler().deleteTopOfflineTableRow(row.getId());
        }
        app.getUploadReceiptsDao().deleteBuilder().delete();
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so null is passed as the target object.
        enabled.setBoolean(null, true);
    }

    @Before
    public void tripEndedOffline() throws Exception {
        clearLocalStore(app);
        Store.Duty duty = server.store().duty(900101);
        long end = System.currentTimeMillis();
        // Odometer readings 45210 and 45262 give a run of 52, the first factor in the expected
        // cost.
        duty.startOdometer = 45210;
        duty.endOdometer = 45262;
        // The passenger leg lasts 160 minutes and ends now.
        duty.passengerStartAt = end - 160 * 60_000L;
        duty.passengerEndAt = end;
        // This flag must still be true after a refused replay, as the second test checks.
        app.getPreferences().edit().putBoolean("cor_sync_data", true).apply();
    }

    @After
    public void stopSync() throws Exception {
        if (sync != null) sync.destroy();
        clearLocalStore(app);
    }

    private void stored(RentMeterEnums.UserAction action, String... payload) {
        // The payload strings are serialised as one JSON array, and the timestamp is saved as a
        // string of milliseconds.
        app.getOfflineDBHandler().insertOfflineData("900101", action.getValue(), new Gson().toJson(payload), String.valueOf(System.currentTimeMillis()));
    }

    @Test
    public void offlineExtrasRatingAndSignatureReachTheServer() throws Exception {
        // PIN "8765" in this toll payload is accepted by the test server, unlike "1111" in the
        // next test.
        stored(RentMeterEnums.UserAction.TOLL_DETAIL, "DL01AB1234", "900101", "50", "100", "0", "0", "6.0.0", "8765", "NOT_REQUIRED");
        stored(RentMeterEnums.UserAction.RATING, "900101", "5", "false", "0", "1", "0");
        stored(RentMeterEnums.UserAction.SIGNATURE, "900101", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", "signature");

        sync = runJob(app);
        // An empty table means every row was replayed and deleted.
        await(() -> app.getOfflineDBHandler().getTopOfflineTableRow().isEmpty());
        Store.Duty duty = server.store().duty(900101);
        // Expected total with 52 from the odometers and the toll row's 100 and 50: 52 * 18 + 3 *
        // 200 + 100 + 50 = 936 + 600 + 150 = 1686.
        assertEquals(52 * 18 + 3 * 200 + 100 + 50, Math.round(duty.totalCost));
        assertEquals(Integer.valueOf(5), duty.rating);
        assertEquals("Duty Closed", duty.status);
    }

    @Test
    public void anActionTheServerRefusesIsKeptForTheNextRun() throws Exception {
        // RidePIN "1111" makes the server refuse the end-of-trip request.
        stored(RentMeterEnums.UserAction.TOLL_DETAIL, "DL01AB1234", "900101", "0", "0", "0", "0", "6.0.0", "1111", "NOT_REQUIRED");
        stored(RentMeterEnums.UserAction.RATING, "900101", "5", "false", "0", "1", "0");

        sync = runJob(app);
        // The service stopping itself marks the end of this run.
        await(() -> shadowOf(sync.get()).isStoppedBySelf());
        assertEquals("1111", server.lastReceived("DriverEndRequest").get("RidePIN"));
        // Both rows remain, because the rating queued behind the refused action is not sent
        // either, and cor_sync_data stays set.
        assertEquals(2, app.getOfflineDBHandler().getTopOfflineTableRow().size());
        assertNull(server.lastReceived("SubmitRideRating"));
        assertTrue(app.getPreferences().getBoolean("cor_sync_data", false));
    }
}
