/*
 * Checks LanbeBexService after a start for a logged-in chauffeur: it runs in the foreground,
 * starts LanbeBexLocationService, sets two alarms and enqueues seven unique WorkManager jobs.
 * Other cases release single jobs through WorkManager's test driver to see the floating warning,
 * the vibration and toast when GPS is off, and the network and battery receivers writing
 * preferences and broadcasts. runWork only releases work that is already enqueued, so every test
 * calls it after startService.
 */
package com.lanbebex.carzonrent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LoggedInChauffeur;
import com.lanbebex.carzonrent.ServerTestBase;
import com.lanbebex.carzonrent.broadcast.LocationDistributorReceiever;
import com.carzonrent.wakelock.WakefulIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** Location collection start and service health: LanbeBexService as CorMainActivity starts it for a logged-in chauffeur. */
public class LanbeBexServiceTest extends ServerTestBase {

    @Before
    public void logIn() {
        LoggedInChauffeur.logIn(server, app);
    }

    private LanbeBexService startService() {
        // Creation and one start command run synchronously, and the live service is returned for
        // shadow checks.
        return Robolectric.buildService(LanbeBexService.class).create().startCommand(0, 1).get();
    }

    private void runWork(String uniqueName) throws Exception {
        // Marking both the constraints and the initial delay as met lets the test driver run each
        // work under the unique name at once; a name with no enqueued work does nothing.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get()) {
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(info.getId());
            WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
        }
    }

    @Test
    public void startsInForegroundWithLocationCaptureAlarmsAndWorks() throws Exception {
        LanbeBexService service = startService();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // getNextStartedService returns the earliest start request still recorded, which must be
        // the location service.
        assertEquals(LanbeBexLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        List<String> alarmReceivers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each alarm's PendingIntent is unwrapped to the component class of the intent it was
            // built from.
            alarmReceivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(alarmReceivers.contains(LocationDistributorReceiever.class.getName()));
        // The nested receiver class is matched under its binary name, outer class plus
        // "$AlarmReceiver".
        assertTrue(alarmReceivers.contains(WakefulIntentService.class.getName() + "$AlarmReceiver"));
        for (String work : new String[]{"polling_service", "acknowledge_notification_job", "auto_logout_job", "location_check_job",
                "service_check_job", "upload_log_job", "warning_job"}) {
            // get(0) assumes one work per unique name; the work name doubles as the assertion
            // message.
            assertEquals(work, WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork(work).get().get(0).getState());
        }
    }

    @Test
    public void floatingWidgetAndWarningJobTellThatLocationsStoppedSyncing() throws Exception {
        // last_hb_time is in milliseconds here; 40 * 60 * 1000 puts the last upload forty minutes
        // back.
        app.getPreferences().edit().putLong("last_hb_time", System.currentTimeMillis() - 40 * 60 * 1000L).commit();
        LanbeBexService service = startService();

        // The floating widget is taken as the last view the service added to the shadow window
        // manager.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        TextView warning = views.get(views.size() - 1).findViewById(R.id.warning_message);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertTrue(warning.getText().toString().startsWith("Something wrong! Location not syncing."));

        runWork("warning_job");
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void serviceCheckJobAlarmsWhenGpsIsOff() throws Exception {
        // GPS is disabled before the service starts, so the check job finds it off on its first
        // run.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startService();

        runWork("service_check_job");
        // Idling the main looper runs anything the job posted there before the toast and vibration
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("GPS Location is turned OFF.\nPlease turn it ON", ShadowToast.getTextOfLatestToast());
        assertEquals(3000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void networkAndBatteryReceiversReport() {
        startService();
        // Mobile data is switched off in settings and the active network removed before the
        // connectivity broadcast, so the receiver finds no connection.
        android.provider.Settings.Secure.putInt(app.getContentResolver(), "mobile_data", 0);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Level 84 on a scale of 200 gives 84 * 100 / 200 = 42, expected back as "42%".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 84).putExtra(BatteryManager.EXTRA_SCALE, 200));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // A time above zero in cor_off_internet shows the offline state was recorded.
        assertTrue(app.getPreferences().getLong("cor_off_internet", 0) > 0);
        String battery = null;
        // Only the last network-status broadcast that carries a message is kept, so a later report
        // overrides an earlier one.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("lanbebex_network_status".equals(sent.getAction()) && sent.hasExtra("message")) battery = sent.getStringExtra("message");
        }
        assertEquals("42%", battery);
    }
}
