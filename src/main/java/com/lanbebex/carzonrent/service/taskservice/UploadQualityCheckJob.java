/*
 * When the network is up and cor_quality_checks_sync is true in the com.lanbebex.carzonrent
 * preferences file, starts OfflineQualityChecksSyncService. If that service is already running, it
 * is stopped and started again. With no network, or with the flag false, the job only logs and
 * succeeds. An exception anywhere in the check makes doWork return Result.retry().
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.service.intentservice.OfflineQualityChecksSyncService;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

public class UploadQualityCheckJob extends Worker{

    public UploadQualityCheckJob(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

    }

    @NonNull
    @Override
    public Result doWork() {
        LanbeBexLogger.getInstance().getLog().info("UploadQualityCheckJob");

        try{

            LanbeBexLogger.getInstance().getLog().info("UploadQualityCheckJob: onRunTask");
            LanbeBexNetworkManager networkManager = LanbeBexNetworkManager.getInstance(getApplicationContext());
            // With no network the sync flag is never read and the job still reports success.
            if(networkManager.isNetworkAvailable()) {
                startOfflineQualityChecksSyncService();
            }
            else {
                LanbeBexLogger.getInstance().getLog().info("UploadQualityCheckJob: BYPASSING UPLOAD QUALITY CHECKS DUE TO NO INTERNET");
            }

        }
        catch(Exception ex){
            LanbeBexLogger.getInstance().getLog().info("UploadQualityCheckJob: failed to start quality checks sync " + ex);
            // Retry asks WorkManager to run the job again later under its backoff policy, instead
            // of ending it as failed.
            return Result.retry();
        }

        return Result.success();
    }

    private void startOfflineQualityChecksSyncService() {

        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("com.lanbebex.carzonrent",Context.MODE_PRIVATE);
        // A missing key reads as false, which means nothing is started.
        boolean bSync = mPrefs.getBoolean("cor_quality_checks_sync", false);
        if(bSync) {
            LanbeBexLogger.getInstance().getLog().info("Offline Quality Checks Sync Required : Yes");
            // The running check chooses between a plain start and a stop followed by a restart.
            boolean isServiceRunning = LanbeBexUtility.isServiceRunning(getApplicationContext(), OfflineQualityChecksSyncService.class);
            LanbeBexLogger.getInstance().getLog().info("startOfflineQualityChecksSyncService isServiceRunning :" + isServiceRunning);
            if(!isServiceRunning) {
                Intent intent = new Intent(getApplicationContext(), OfflineQualityChecksSyncService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    getApplicationContext().startForegroundService(intent);
                else
                    getApplicationContext().startService(intent);
            }
            else {
                Intent intent = new Intent(getApplicationContext(), OfflineQualityChecksSyncService.class);
                // Stopping first makes the start below create a fresh run instead of delivering
                // another request to the live one. O and later need the foreground start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    getApplicationContext().stopService(intent);
                    getApplicationContext().startForegroundService(intent);
                }
                else{
                    getApplicationContext().stopService(intent);
                    getApplicationContext().startService(intent);
                }
            }
        }
        else{
            LanbeBexLogger.getInstance().getLog().info("Offline Quality Checks Sync Required : No");
        }

    }

}
