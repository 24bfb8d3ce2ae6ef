/*
 * Checks the bulk upload path: one fix stored for duty slip 900101 is sent by
 * location_distribution_job, which LanbeBexService enqueues and the test driver releases, and is
 * then deleted locally.
 */
package com.lanbebex.carzonrent.service.taskservice;

import static org.junit.Assert.assertEquals;


import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.lanbebex.carzonrent.LoggedInChauffeur;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.service.LanbeBexService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

/** Location upload, SOAP path: the LocationDistributorJob that LanbeBexService enqueues sends the stored fixes with LogEventData_Bulk. */
public class LocationDistributorJobTest extends ServerTestBase {

    @Test
    public void storedFixesAreSentInBulkAndDeleted() throws Exception {
        LoggedInChauffeur.logIn(server, app);
        // The fix is stored before the service starts, so the job has exactly one point to send.
        LoggedInChauffeur.storeFix(app, "900101", 28.4595, 77.0266);

        Robolectric.buildService(LanbeBexService.class).create().startCommand(0, 1);
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("location_distribution_job").get()) {
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(info.getId());
            WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
        }
        // A positive last_hb_time signals that the upload completed; the assertions run only after
        // it.
        await(() -> app.getPreferences().getLong("last_hb_time", 0) > 0);

        List<Map<String, String>> track = server.store().carTracks.get(3001);
        // Values arrive at the test server as strings.
        assertEquals("28.4595", track.get(0).get("latitude"));
        assertEquals("900101", track.get(0).get("dutySlipNo"));
        assertEquals(0, app.getDriverLocationDao().queryForAll().size());
    }
}
