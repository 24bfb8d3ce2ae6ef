/*
 * When the network is up and cor_sync_data is true in the com.lanbebex.carzonrent preferences
 * file, starts OfflineDataSync. If that service is already running, it is stopped and started
 * again instead. With no network, or with the flag false, the job only logs. An exception during
 * the check sets mSyncFailed, which doWork reads after the call to decide between failure and
 * success.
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
import com.lanbebex.carzonrent.service.intentservice.OfflineDataSync;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

public class SocketSchedulerJob extends Worker{

    /**
     * Written only in the catch block of doSocketDistributionTime and read by doWork right after
     * that call returns.
     */
    private boolean mSyncFailed = false;

    public SocketSchedulerJob(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

    }

    @NonNull
    @Override
    public Result doWork() {
        LanbeBexLogger.getInstance().getLog().info("SocketSchedulerJob");
        doSocketDistributionTime();
        if (mSyncFailed) {
            return Result.failure();
        }
        return Result.success();
    }

    // Starts the offline data sync when the network is available
    private void doSocketDistributionTime(){

        try{

            LanbeBexLogger.getInstance().getLog().info("SocketSchedulerJob: onSocketDistributionTime");
            LanbeBexNetworkManager networkManager = LanbeBexNetworkManager.getInstance(getApplicationContext());
            // With no network the sync flag is never read, so no service is touched.
            if(networkManager.isNetworkAvailable()) {
                startOfflineService();
            }
            else {
                LanbeBexLogger.getInstance().getLog().info("SocketSchedulerJob: BYPASSING LOCATION DISTRIBUTE SOCEKT DUE TO NO INTERNET");
            }

        }
        catch(Exception ex){
            LanbeBexLogger.getInstance().getLog().info("SocketSchedulerJob: failed to start offline sync: " + ex);
            mSyncFailed = true;
        }
    }

    private void startOfflineService(){

        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("com.lanbebex.carzonrent",Context.MODE_PRIVATE);
        // A missing key reads as false, which means no sync.
        boolean bSync = mPrefs.getBoolean("cor_sync_data", false);
        if(bSync) {
            LanbeBexLogger.getInstance().getLog().info("Sync Required : Yes");
            // The running check decides whether a plain start is enough or an existing instance
            // must be stopped first.
            boolean isServiceRunning = LanbeBexUtility.isServiceRunning(getApplicationContext(),OfflineDataSync.class);
            LanbeBexLogger.getInstance().getLog().info("startOfflineService :"+isServiceRunning);
            if(!isServiceRunning) {
                Intent intent = new Intent(getApplicationContext(), OfflineDataSync.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    getApplicationContext().startForegroundService(intent);
                else
                    getApplicationContext().startService(intent);
            }
            else{
                Intent intent = new Intent(getApplicationContext(), OfflineDataSync.class);
                // Stopping and then starting delivers a fresh start request instead of a second
                // one to the running instance. O and later again need the foreground variant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getApplicationContext().stopService(intent);
                    getApplicationContext().startForegroundService(intent);
                }
                else {
                    getApplicationContext().stopService(intent);
                    getApplicationContext().startService(intent);
                }
            }
        }
        else{
            LanbeBexLogger.getInstance().getLog().info("Sync Required : No");
        }

    }
}
