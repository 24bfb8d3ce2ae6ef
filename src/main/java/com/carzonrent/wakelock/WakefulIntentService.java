/*
 * Runs queued work under a shared, reference-counted partial wake lock, and keeps a repeating
 * alarm that starts that work again. sendWakefulWork takes the lock with a 60-second timeout and
 * starts the service. The subclass's doWakefulWork then runs in onHandleIntent, which releases the
 * lock when it returns or throws. scheduleAlarms lets an AlarmListener set the alarms on a
 * broadcast to AlarmReceiver and records the time in a private preference file. Each alarm
 * refreshes that time, recreates the listener by class name and calls its sendWakefulWork;
 * cancelAlarms removes the alarm and the recorded time.
 */
package com.carzonrent.wakelock;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;

import com.carzonrent.cordrivelogger.LanbeBexLogger;

/**
 * An IntentService whose work runs under a partial wake lock, with the static helpers that start
 * a service under that lock and keep a repeating alarm, set through an {@link AlarmListener}.
 */
public abstract class WakefulIntentService extends IntentService {

    private static final String LOCK_NAME = "com.carzonrent.wakelock:WakefulIntentService";
    private static final String PREFERENCES_NAME = "com.carzonrent.wakelock";
    private static final String KEY_LAST_ALARM = "last_alarm";
    private static final String ACTION_ALARM = "com.carzonrent.wakelock.ALARM";
    private static final String EXTRA_LISTENER = "com.carzonrent.wakelock.LISTENER";
    /**
     * scheduleAlarms and cancelAlarms build their PendingIntent with this code, the same component
     * and the same action. PendingIntent matching ignores extras, so cancelAlarms finds the alarm
     * even without the listener extra.
     */
    private static final int ALARM_REQUEST_CODE = 1401;
    // the lock is released by the work itself, or after this long if the started service is not wakeful
    private static final long MAX_LOCK_HOLD = 60 * 1000L;

    /**
     * One lock for every subclass and for the static helpers. It is created on first use inside
     * the synchronized getLock, and volatile makes the reference visible to releaseLock's callers.
     */
    private static volatile PowerManager.WakeLock lockStatic = null;

    public WakefulIntentService(String name) {
        super(name);
        // With redelivery on, an intent whose work had not finished when the process died is
        // delivered again, flagged START_FLAG_REDELIVERY, which onStartCommand checks.
        setIntentRedelivery(true);
    }

    protected abstract void doWakefulWork(Intent intent);

    public static void sendWakefulWork(Context ctxt, Class<?> clsService) {
        Intent intent = new Intent(ctxt, clsService);
        // Reference counted: each acquire here is matched by one release, in onHandleIntent or in
        // the catch below when the start fails.
        getLock(ctxt.getApplicationContext()).acquire(MAX_LOCK_HOLD);
        LanbeBexLogger.getInstance().getLog().info("WakefulIntentService::sendWakefulWork::" + clsService.getName());
        try {
            // From API level O, a class that is not a WakefulIntentService is started as a
            // foreground service. WakefulIntentService subclasses, and every class on older
            // releases, use a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !WakefulIntentService.class.isAssignableFrom(clsService)) {
                ctxt.startForegroundService(intent);
            } else {
                ctxt.startService(intent);
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().error("WakefulIntentService::could not start " + clsService.getName(), e);
            // The service never started, so the acquire made above is given back at once instead
            // of waiting for the timeout.
            releaseLock();
        }
    }

    public static void scheduleAlarms(AlarmListener listener, Context ctxt) {
        SharedPreferences preferences = ctxt.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        long lastAlarm = preferences.getLong(KEY_LAST_ALARM, 0);
        long now = System.currentTimeMillis();
        // alarms that fired within the listener's max age are still alive and are left as they are
        if (lastAlarm == 0 || now < lastAlarm || now - lastAlarm > listener.getMaxAge(ctxt)) {
            AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
            if (mgr == null) {
                LanbeBexLogger.getInstance().getLog().info("WakefulIntentService::scheduleAlarms::no alarm manager");
                return;
            }
            Intent intent = alarmIntent(ctxt);
            // The listener's class name travels in the alarm so AlarmReceiver can build a fresh
            // instance. FLAG_UPDATE_CURRENT replaces the extra of an existing PendingIntent with
            // this one.
            intent.putExtra(EXTRA_LISTENER, listener.getClass().getName());
            PendingIntent pi = PendingIntent.getBroadcast(ctxt, ALARM_REQUEST_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            listener.scheduleAlarms(mgr, pi, ctxt);
            // Recording the scheduling time makes a call soon after this one find the alarms alive
            // and leave them alone.
            preferences.edit().putLong(KEY_LAST_ALARM, now).apply();
            LanbeBexLogger.getInstance().getLog().info("WakefulIntentService::alarms scheduled for " + listener.getClass().getName());
        } else {
            LanbeBexLogger.getInstance().getLog().info("WakefulIntentService::alarms are running, last one " + (now - lastAlarm) / 1000 + " s ago");
        }
    }

    public static void cancelAlarms(Context ctxt) {
        AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(ctxt, ALARM_REQUEST_CODE, alarmIntent(ctxt),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (mgr != null) {
            mgr.cancel(pi);
        }
        // Cancelling the PendingIntent itself as well means a later getBroadcast with these
        // arguments creates a new one.
        pi.cancel();
        // Removing the recorded time makes the next scheduleAlarms set the alarms again, whatever
        // the listener's max age.
        ctxt.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(KEY_LAST_ALARM).apply();
        LanbeBexLogger.getInstance().getLog().info("WakefulIntentService::alarms cancelled");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((flags & START_FLAG_REDELIVERY) != 0) {
            // a redelivered intent has lost the lock taken when it was first sent
            getLock(getApplicationContext()).acquire(MAX_LOCK_HOLD);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            releaseLock();
        }
    }

    private static Intent alarmIntent(Context ctxt) {
        Intent intent = new Intent(ctxt, AlarmReceiver.class);
        intent.setAction(ACTION_ALARM);
        return intent;
    }

    /**
     * Builds the wake lock from whichever context is passed first; every later call returns that
     * same lock.
     */
    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    /**
     * Releases one reference of the count. isHeld guards the common case; a RuntimeException from
     * release, as when the count is already spent, is logged and swallowed, so callers never see
     * it.
     */
    private static synchronized void releaseLock() {
        try {
            if (lockStatic != null && lockStatic.isHeld()) {
                lockStatic.release();
            }
        } catch (RuntimeException e) {
            LanbeBexLogger.getInstance().getLog().info("WakefulIntentService::wake lock already released");
        }
    }

    /**
     * AlarmReceiver builds implementations through getDeclaredConstructor().newInstance(), so each
     * needs a constructor without parameters. getMaxAge is in milliseconds and is compared with
     * the time since the last alarm.
     */
    public interface AlarmListener {
        void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context);

        void sendWakefulWork(Context context);

        long getMaxAge(Context context);
    }

    /**
     * Receives the alarms set through {@link #scheduleAlarms(AlarmListener, Context)} and hands them
     * to the listener named in the alarm's intent.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String listenerName = intent.getStringExtra(EXTRA_LISTENER);
            // An alarm intent without the listener extra cannot be dispatched and is logged and
            // dropped.
            if (listenerName == null) {
                LanbeBexLogger.getInstance().getLog().info("WakefulIntentService::alarm without listener");
                return;
            }
            try {
                // A class that is missing, has no such constructor or is not an AlarmListener
                // throws here; the catch logs it, so the broadcast never fails.
                AlarmListener listener = (AlarmListener) Class.forName(listenerName).getDeclaredConstructor().newInstance();
                // Stamped before the work starts, so scheduleAlarms treats the alarm as alive even
                // if the listener's work fails.
                context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                        .putLong(KEY_LAST_ALARM, System.currentTimeMillis()).apply();
                listener.sendWakefulWork(context);
            } catch (Exception e) {
                LanbeBexLogger.getInstance().getLog().error("WakefulIntentService::alarm listener " + listenerName + " failed", e);
            }
        }
    }
}
