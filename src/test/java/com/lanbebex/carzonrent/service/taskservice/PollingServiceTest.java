/*
 * Runs the polling_service work for a logged-in chauffeur. It checks that duty slip 900106, which
 * the test server offers to car 3001, is stored with its AUTO_ALLOCATE bid tag and marked sent on
 * the server. It also checks the slip is announced by a "New duty" notification and a start of
 * LanbeBexNotificationService. The test waits on announced before any assertion.
 */
package com.lanbebex.carzonrent.service.taskservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.lanbebex.carzonrent.LoggedInChauffeur;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.model.DutySlipInfo;
import com.lanbebex.carzonrent.service.LanbeBexService;
import com.lanbebex.carzonrent.service.intentservice.LanbeBexNotificationService;
import com.lanbebex.carzonrent.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The polling work LanbeBexService schedules fetches a duty slip newly offered to the car. */
public class PollingServiceTest extends ServerTestBase {

    @Test
    public void aNewlyOfferedDutyIsStoredAndAnnounced() throws Exception {
        LoggedInChauffeur.logIn(server, app);
        // IS_DUTY_SLIP_SHOWING is static, so a value left by another test carries over; it is
        // reset before the work runs.
        Constants.IS_DUTY_SLIP_SHOWING = false;
        Robolectric.buildService(LanbeBexService.class).create().startCommand(0, 1);
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("polling_service").get()) {
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(info.getId());
            WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
        }
        await(this::announced);

        List<DutySlipInfo> slips = app.getDutySlipInfoDao().queryForAll();
        assertEquals(1, slips.size());
        assertEquals("900106", slips.get(0).getDutySlipNumber());
        assertEquals("AUTO_ALLOCATE", slips.get(0).getBidTag());
        // The poll request names the car under Carid.
        assertEquals("3001", server.lastReceived("GetDutySlip_WithDeviceIdentification").get("Carid"));
        // slipSent on the server's duty shows the slip was handed out to this car.
        assertTrue(server.store().duties.stream().anyMatch(d -> d.bookingId == 900106 && d.slipSent));
        List<String> started = new ArrayList<>();
        // Every queued start is drained, and the list doubles as the failure message.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(LanbeBexNotificationService.class.getName()));
    }

    /** NotificationReceiver got the broadcast: it posts the "New duty" notification. */
    private boolean announced() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing title into "null" instead of throwing.
            if ("New duty".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return true;
        }
        return false;
    }
}
