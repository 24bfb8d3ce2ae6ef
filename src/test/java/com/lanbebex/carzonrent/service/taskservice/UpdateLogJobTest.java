/*
 * Checks that the log-upload work scheduled by LanbeBexService starts UploadLogService only when
 * the need_logs preference is set. Each test first logs a chauffeur in. runUpdateLogJob then
 * starts the service and releases every work item under the unique name upload_log_job. The
 * positive test runs the UploadLogService start it finds, waits for need_logs to clear, and checks
 * the log the server stored.
 */
package com.lanbebex.carzonrent.service.taskservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.lanbebex.carzonrent.LoggedInChauffeur;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.service.LanbeBexService;
import com.lanbebex.carzonrent.service.intentservice.UploadLogService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** The log-upload work LanbeBexService schedules uploads the app's log when one was asked for. */
public class UpdateLogJobTest extends ServerTestBase {

    @Before
    public void logInAndStartService() {
        LoggedInChauffeur.logIn(server, app);
    }

    private void runUpdateLogJob() throws Exception {
        // Starting the service is what enqueues the unique work, so the lookup below must come
        // after this call.
        Robolectric.buildService(LanbeBexService.class).create().startCommand(0, 1);
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("upload_log_job").get()) {
            // The test driver runs a work item only once both its constraints and its initial
            // delay are reported met.
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(info.getId());
            WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
        }
    }

    @Test
    public void askedForLogIsUploadedAndReported() throws Exception {
        // commit writes synchronously, so the flag is stored before the job reads it.
        app.getPreferences().edit().putBoolean("need_logs", true).commit();

        runUpdateLogJob();
        Intent started = null;
        // Drains the started-services queue and keeps the last UploadLogService intent.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (UploadLogService.class.getName().equals(next.getComponent().getClassName())) started = next;
        }
        Robolectric.buildService(UploadLogService.class, started).create().startCommand(0, 1);
        // A default of true keeps the wait going while the key is absent, so only an explicit
        // false ends it.
        await(() -> !app.getPreferences().getBoolean("need_logs", true));

        Map<String, String> details = server.store().logDetails.get(0);
        assertEquals("3001", details.get("CarId"));
        // The LogUrl value is the key of the uploaded file in the server's store.
        assertTrue(server.store().logFiles.get(details.get("LogUrl")).startsWith("Time: "));
    }

    @Test
    public void noLogIsUploadedUnlessAskedFor() throws Exception {
        runUpdateLogJob();

        // Every service the job started is checked, not just the first one.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(UploadLogService.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
