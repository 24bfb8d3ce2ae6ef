package com.lanbebex.carzonrent;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.j256.ormlite.table.TableUtils;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.model.ApplicationConfigurations;
import com.lanbebex.carzonrent.model.DriverLocation;
import com.lanbebex.carzonrent.model.NotificationModel;
import com.lanbebex.carzonrent.service.LanbeBexLocationService;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.server.FleetServer;
import com.lanbebex.server.Store;

/** The state a chauffeur login leaves for the background work: a server session, the preferences, the app state. */
public final class LoggedInChauffeur {

    private LoggedInChauffeur() {
    }

    /** Logs in the seed chauffeur of car DL01AB1234 (car 3001) and sets up WorkManager for tests; returns the login id. */
    public static String logIn(FleetServer server, LanbeBexFactory app) {
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        Store store = server.store();
        Store.Session session = store.startSession(store.device("a1b2c3d4e5f60718"), store.chauffeurOfCar(3001), 124);
        app.getPreferences().edit()
                .putString("device_id", "DL01AB1234")
                .putString("car_id", "3001")
                .putString("login_id", session.loginId)
                .putString("car_status", "1")
                .putInt("chauffeur_id", 4001)
                .putInt("chauffeur_status", 1)
                .commit();
        RentMeterDBHandler.getInstance(app).updateApplicationState(RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED);
        // a new process: the app's singletons and tables hold nothing of an earlier test
        try {
            java.lang.reflect.Field network = LanbeBexNetworkManager.class.getDeclaredField("sInstance");
            network.setAccessible(true);
            network.set(null, null);
            TableUtils.clearTable(app.getLanbeBexDatabaseHelper().getConnectionSource(), DriverLocation.class);
            TableUtils.clearTable(app.getLanbeBexDatabaseHelper().getConnectionSource(), NotificationModel.class);
            TableUtils.clearTable(app.getLanbeBexDatabaseHelper().getConnectionSource(), ApplicationConfigurations.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        LanbeBexLocationService.lastKnownLocationWhenNoDuty = null;
        Constants.KEY_GPS_STATUS = RentMeterEnums.LanbeBexGPSStatus.OFF;
        return session.loginId;
    }

    /** A GPS fix during the duty, stored as LanbeBexLocationService stores the device's fixes. */
    public static void storeFix(LanbeBexFactory app, String dutySlip, double latitude, double longitude) throws java.sql.SQLException {
        app.getPreferences().edit().putString("cor_duty_slip", dutySlip).commit();
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LanbeBexLocationService.saveLocation(location, app.getPreferences(), app.getDriverLocationDao(), true, false);
    }
}
