package com.lanbebex.carzonrent.service.taskservice;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import androidx.work.testing.TestListenableWorkerBuilder;

import com.lanbebex.carzonrent.LoggedInChauffeur;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.service.LanbeBexLocationService;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** J36, SOAP path: LocationDistributorJob sends the stored fixes with LogEventData_Bulk (nothing in the tree enqueues it). */
public class LocationDistributorJobTest extends ServerTestBase {

    @Test
    public void storedFixesAreSentInBulkAndDeleted() throws Exception {
        LoggedInChauffeur.logIn(server, app);
        app.getPreferences().edit().putString("cor_duty_slip", "900101").commit();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(28.4595);
        location.setLongitude(77.0266);
        location.setTime(System.currentTimeMillis());
        LanbeBexLocationService.saveLocation(location, app.getPreferences(), app.getDriverLocationDao(), true, false);

        TestListenableWorkerBuilder.from(app, LocationDistributorJob.class).build().startWork();
        await(() -> app.getPreferences().getLong("last_hb_time", 0) > 0);

        List<Map<String, String>> track = server.store().carTracks.get(3001);
        assertEquals("28.4595", track.get(0).get("latitude"));
        assertEquals("900101", track.get(0).get("dutySlipNo"));
        assertEquals(0, app.getDriverLocationDao().queryForAll().size());
    }
}
