/*
 * Runs the auto_logout_job that LanbeBexService enqueues and checks both outcomes. An idle
 * chauffeur is logged out on the server and locally before the process exits, while a chauffeur
 * with a running trip stays logged in. Because the job calls System.exit, setup installs a
 * SecurityManager that turns the exit into ExitCalled, and teardown removes it. runAutoLogoutJob
 * releases the work and reports whether that exception arrived.
 */
package com.lanbebex.carzonrent.service.taskservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.lanbebex.carzonrent.LoggedInChauffeur;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.service.LanbeBexService;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.RentMeterEnums;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.Permission;
import java.util.function.BooleanSupplier;

/** The auto-logout work LanbeBexService schedules asks the server and logs the idle chauffeur out. */
public class AutoLogoutJobTest extends ServerTestBase {

    /** The job ends the process with System.exit(0); here that call is stopped and seen. */
    private static final class ExitCalled extends SecurityException {
    }

    /**
     * The login id returned at login, compared with what the logout request sends.
     */
    private String loginId;

    @Before
    public void logInAndStartService() {
        loginId = LoggedInChauffeur.logIn(server, app);
        // The manager is installed before the service starts, so an exit from any job it schedules
        // is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }

            // Allowing every other permission keeps the manager from refusing normal calls,
            // including the setSecurityManager(null) in allowExit.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        Robolectric.buildService(LanbeBexService.class).create().startCommand(0, 1);
    }

    @After
    public void allowExit() {
        // Without this reset, later tests would still have exit calls turned into ExitCalled.
        System.setSecurityManager(null);
    }

    /** The job's time has come (360 min, charging, online); lets it run until the condition holds, returns whether it ended the process. */
    private boolean runAutoLogoutJob(BooleanSupplier until) throws Exception {
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("auto_logout_job").get()) {
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(info.getId());
            WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
        }
        try {
            // ExitCalled only reaches this catch if the exit happens on the test thread while
            // await is running.
            await(until);
            return false;
        } catch (ExitCalled e) {
            return true;
        }
    }

    @Test
    public void idleChauffeurIsLoggedOut() throws Exception {
        // The condition never holds, so the helper can only return true if the job called exit
        // during the run.
        assertTrue(runAutoLogoutJob(() -> false));
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("auto_logout_job").get().get(0).getState());

        assertEquals(loginId, server.lastReceived("LogoutAsChauffeur").params().get("LoginId").getAsString());
        assertNull(server.store().activeSessionOfCar(3001));
        assertEquals("", app.getPreferences().getString("login_id", ""));
        // The local application state goes back to INITIALISATION after logout.
        assertEquals(RentMeterEnums.ApplicationStates.INITIALISATION, RentMeterDBHandler.getInstance(app).getApplicationState());
        assertTrue(Constants.KEY_MANUAL_SERVICE_INTERVENTION);
        Intent stop = null;
        // The last started-service intent must be the one carrying the stop request.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) stop = started;
        assertEquals(Constants.STOP_LANBEBEX_SERVICE, stop.getStringExtra(Constants.STOP_LANBEBEX_SERVICE));
    }

    @Test
    public void chauffeurOnARunningTripStaysLoggedIn() throws Exception {
        // A passenger start time on duty 900101 marks the trip as running on the server side.
        server.store().duty(900101).passengerStartAt = System.currentTimeMillis();

        // The wait ends once the ChauffeurAutoLogout query reaches the server, and no exit may
        // happen before that.
        assertFalse(runAutoLogoutJob(() -> server.lastReceived("ChauffeurAutoLogout") != null));
        // The short sleep and the looper idle give any follow-up to the query's answer time to run
        // before checking that no logout was sent.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(server.lastReceived("LogoutAsChauffeur"));
        assertEquals(loginId, app.getPreferences().getString("login_id", ""));
    }
}
