/*
 * Tests the STOMP path of location upload for a logged-in chauffeur. startService creates
 * LanbeBexService and waits until its static socket has left the NOT_CONNECTED and CONNECTING
 * states. distributorStart advances the main looper by sixty seconds and returns the first
 * LocationDistributorSocketService start. The tests cover three cases: a stored fix being sent,
 * acknowledged and deleted; a duty pushed by the server being stored and broadcast to
 * NotificationReceiver; and no connection and no distributor start when every server session is
 * inactive.
 */
package com.lanbebex.carzonrent.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanbebex.carzonrent.LoggedInChauffeur;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.broadcast.NotificationReceiver;
import com.lanbebex.carzonrent.service.LanbeBexService;
import com.lanbebex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Location upload, STOMP path: LanbeBexService's socket and distributor timer send the stored fixes; the server acknowledges and pushes duties. */
public class LocationDistributorSocketServiceTest extends ServerTestBase {

    @Before
    public void logIn() {
        LoggedInChauffeur.logIn(server, app);
    }

    private void startService() throws InterruptedException {
        Robolectric.buildService(LanbeBexService.class).create().startCommand(0, 1);
        // Waits for whichever state the socket settles in: the first test expects CONNECTED, and
        // the refused-car test expects not connected. The null check comes first because the
        // socket field is only set once the service has created it.
        await(() -> LanbeBexService.sStompSocket != null && LanbeBexService.sStompSocket.getCurrentStatus() != StompSocket.STOMP_STATUS.NOT_CONNECTED
                && LanbeBexService.sStompSocket.getCurrentStatus() != StompSocket.STOMP_STATUS.CONNECTING);
    }

    /** Lets the distributor timer run out; the LocationDistributorSocketService start it made, or null. */
    private Intent distributorStart() {
        // Runs every main-looper task due within sixty seconds of virtual time, which is how the
        // distributor timer gets to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Drains started services and stops at the first distributor start; any later intents stay
        // queued.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (LocationDistributorSocketService.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void storedFixesAreSentOverTheSocketAndDeletedOnAcknowledgement() throws Exception {
        // Stored before the service starts, so the first distributor run has a fix for duty slip
        // 900101 to send.
        LoggedInChauffeur.storeFix(app, "900101", 28.4595, 77.0266);
        startService();
        assertEquals(StompSocket.STOMP_STATUS.CONNECTED, LanbeBexService.sStompSocket.getCurrentStatus());

        Intent start = distributorStart();
        assertEquals("900101", start.getStringExtra("DUTY_SLIP"));
        // Calls onHandleIntent directly on the test thread with the intent the timer produced.
        Robolectric.buildIntentService(LocationDistributorSocketService.class, start).create().get().onHandleIntent(start);
        // cor_ack_time moves above its default of 0 once the server's acknowledgement has been
        // handled.
        await(() -> app.getPreferences().getLong("cor_ack_time", 0) > 0);

        // Acknowledged fixes are removed from the local location table.
        assertEquals(0, app.getDriverLocationDao().queryForAll().size());
        List<Map<String, String>> track = server.store().carTracks.get(3001);
        // The last entry in car 3001's track is the fix just sent, with the latitude kept as the
        // string "28.4595".
        assertEquals("28.4595", track.get(track.size() - 1).get("latitude"));
        assertEquals("900101", track.get(track.size() - 1).get("dutySlipNo"));
        // The server also moves the car's own position to the fix, compared within 1e-9.
        assertEquals(28.4595, server.store().car(3001).lat, 1e-9);
    }

    @Test
    public void aDutyPushedOverTheSocketIsStoredAndAnnounced() throws Exception {
        startService();

        // the dispatch desk announces once the app's subscription has reached the server
        await(() -> server.announceOffers(3001) == 1);
        // Intents without a component are skipped, so only a broadcast addressed explicitly to
        // NotificationReceiver counts.
        await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> i.getComponent() != null && NotificationReceiver.class.getName().equals(i.getComponent().getClassName())));
        // The pushed duty 900106 is stored exactly once.
        assertEquals(1, app.getDutySlipInfoDao().queryForEq("dutySlipNumber", "900106").size());
    }

    @Test
    public void aLoggedOutCarIsRefusedAndNothingIsSent() throws Exception {
        // Marking every session inactive before the socket connects makes the server refuse this
        // car.
        for (Store.Session session : server.store().sessions) session.active = false;
        startService();

        assertFalse(LanbeBexService.sStompSocket.isConnected());
        // No distributor start appears within the sixty seconds, so no fix is sent.
        assertTrue(distributorStart() == null);
    }
}
