/*
 * When the network is up and need_logs is true, starts UploadLogService, passing car_id and
 * car_status as extras. need_logs is read from factory.getPreferences(), and the two extras from
 * the com.lanbebex.carzonrent preferences file. With no network, or with need_logs false, the job
 * only logs. An exception sets uploadCheckFailed, which doWork reads to return failure; otherwise
 * it returns success.
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.LanbeBexNetworkManager;
import com.lanbebex.carzonrent.service.intentservice.UploadLogService;

public class UpdateLogJob extends Worker {

    /**
     * Set only in the catch block of doUploadLogsCheck and read by doWork once that call returns.
     */
    private boolean uploadCheckFailed = false;

    public UpdateLogJob(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        LanbeBexLogger.getInstance().getLog().info("UpdateLogJob");
        doUploadLogsCheck();
        return uploadCheckFailed ? Result.failure() : Result.success();
    }

    private void doUploadLogsCheck(){

        try{

            LanbeBexLogger.getInstance().getLog().info("UpdateLogJob: onUploadLogsCheck");
            LanbeBexFactory factory = (LanbeBexFactory)getApplicationContext();
            // Read before the network check; a missing key reads as false.
            boolean needLogs = factory.getPreferences().getBoolean("need_logs", false);

            LanbeBexNetworkManager networkManager = LanbeBexNetworkManager.getInstance(getApplicationContext());
            // Without a network, need_logs is not acted on even when it is true.
            if(networkManager.isNetworkAvailable()) {

                if(needLogs) {
                    // Missing keys give empty strings, which are passed to the service unchanged.
                    String carId = getApplicationContext().getSharedPreferences("com.lanbebex.carzonrent", Context.MODE_PRIVATE).getString("car_id", "");
                    String carStatus = getApplicationContext().getSharedPreferences("com.lanbebex.carzonrent", Context.MODE_PRIVATE).getString("car_status", "");

                    Intent intent = new Intent(getApplicationContext(), UploadLogService.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("car_id", carId);
                    bundle.putString("car_status", carStatus);

                    intent.putExtras(bundle);

                    // From Android O a background start must use startForegroundService; older
                    // versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        getApplicationContext().startForegroundService(intent);
                    else
                        getApplicationContext().startService(intent);
                }
                else{
                    LanbeBexLogger.getInstance().getLog().info("UpdateLogJob:::onUploadLogsCheck::No logs is required to upload");
                }
            }
            else {
                LanbeBexLogger.getInstance().getLog().info("UpdateLogJob:::onUploadLogsCheck::Internet is not available");
            }

        }
        catch(Exception ex){
            // The failure flag is set before logging, so doWork reports failure even if the
            // logging call throws.
            uploadCheckFailed = true;
            LanbeBexLogger.getInstance().getLog().info("UpdateLogJob:::onUploadLogsCheck::Failed: " + ex);
        }
    }
}
