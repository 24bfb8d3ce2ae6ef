/*
 * Opens the duty slip screen when a notification job fires and the slip is not already on screen.
 * A process-wide partial wake lock is briefly acquired first so the CPU stays awake while the
 * activity is launched.
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.activity.DutySlipActivity;
import com.lanbebex.carzonrent.util.Constants;
import com.google.common.util.concurrent.ListenableFuture;

public class LanbeBexNotificationJob extends ListenableWorker {
    static final String NAME = "com.lanbebex.carzonrent";
    /**
     * Created lazily once per process by getLock and shared by every run of this job.
     */
    private static volatile PowerManager.WakeLock lockStatic = null;

    public LanbeBexNotificationJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        LanbeBexLogger.getInstance().getLog().info("LanbeBexNotificationJob");
        // Skips the launch while Constants.IS_DUTY_SLIP_SHOWING is set, so a slip already on
        // screen is not stacked again.
        if(!Constants.IS_DUTY_SLIP_SHOWING){
            PowerManager.WakeLock lock = getLock(getApplicationContext());
            // The argument is a timeout in milliseconds, so the lock releases itself after 0.6 s
            // without an explicit release call.
            lock.acquire(600);
            Intent i = new Intent(getApplicationContext(), DutySlipActivity.class);
            // NEW_TASK is required to start an activity from a non-activity context such as the
            // application.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(i);
            LanbeBexLogger.getInstance().getLog().info("Sending the duty to DutySlip Activity");
        }
        return androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(completer -> completer.set(ListenableWorker.Result.success()));
    }

    /**
     * Synchronized so that concurrent first calls create only one wake lock, which is tagged with
     * NAME.
     */
    synchronized private static PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                lockStatic = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
            }
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }
}
