/*
 * Runs as a one-shot WorkManager task that starts the UploadNotificationAcknowledgement service
 * from the application context and reports success at once. The upload itself happens in that
 * service, so the result of this work says nothing about whether the acknowledgement reached the
 * server.
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.service.intentservice.UploadNotificationAcknowledgement;

public class AcknowledgeNotificationJob extends Worker
{
    public AcknowledgeNotificationJob(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        LanbeBexLogger.getInstance().getLog().info("AcknowledgeNotificationJob::StartingJob");
            Intent acknowledge = new Intent(getApplicationContext(), UploadNotificationAcknowledgement.class);
             // From API 26 the service has to be started in the foreground to launch from the
             // background, and both inner branches do that.
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    getApplicationContext().startForegroundService(acknowledge);
                }else {
                    getApplicationContext().startForegroundService(acknowledge);
                }
            } else {
                // Below API 26 an ordinary background start is allowed.
                getApplicationContext().startService(acknowledge);
            }
        return  ListenableWorker.Result.success();
    }
}
