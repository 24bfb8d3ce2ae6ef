/*
 * Runs a background job that asks the server for an upcoming duty and, when the answer is 1,
 * broadcasts to NotificationReceiver. The request runs in an AsyncTask, and doWork blocks on get()
 * until that task returns. The task returns null on success or skip, or the exception it caught.
 * That value, or any exception raised while waiting, becomes outcome, and an Exception outcome
 * maps to Result.failure(). No request is made while Constants.IS_DUTY_SLIP_SHOWING is true.
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.broadcast.NotificationReceiver;
import com.lanbebex.carzonrent.businesslogic.DutyManager;
import com.lanbebex.carzonrent.util.Constants;

public class PollingService extends Worker {
    public PollingService(@NonNull Context context,
                          @NonNull WorkerParameters params) {
        super(context, params);

    }

    @NonNull
    @Override
    public Result doWork() {
        LanbeBexLogger.getInstance().getLog().info("PollingService::Starting job");
        Object outcome;
        try {
            // get() holds this worker thread until doInBackground returns, so the Result below
            // reflects the finished request rather than a task still in flight.
            outcome = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                LanbeBexFactory factory = (LanbeBexFactory)getApplicationContext();
                try {
                    // A slip already on screen suppresses polling, and returning null here still
                    // counts as success.
                    if (Constants.IS_DUTY_SLIP_SHOWING) {
                        return null;
                    }

                    factory.setMDMVersionIntoSharedPref();
                    DutyManager dutyManager = new DutyManager(factory.getDutySlipInfoDao(), factory);
                    int result = dutyManager.requestUpcomingDuty();

                    // Only exactly 1 triggers the notification broadcast; every other value is
                    // just logged.
                    if(result == 1)
                    {
                        getApplicationContext().sendBroadcast(new Intent(factory, NotificationReceiver.class));
                        LanbeBexLogger.getInstance().getLog().info("Duty Slip send by the server. Result:"+result);

                    }else{
                        LanbeBexLogger.getInstance().getLog().info("Duty Slip not send by the server. Result:"+result);
                    }
                } catch (Exception ex) {
                    try {
                        LanbeBexLogger.getInstance().getLog().info("PollingService crash: " + ex);
                    } catch (Exception e) {
                        //silent
                    }
                    // The exception is returned rather than thrown, so the outer instanceof check
                    // can turn it into failure.
                    return ex;
                }
                return null;
            }
            }.execute().get();
        } catch (Exception e) {
            // An interruption or execution error while waiting on get() is treated the same as a
            // failure inside the task.
            outcome = e;
        }

        // Indicate whether the task finished successfully with the Result
        return outcome instanceof Exception ? Result.failure() : Result.success();
    }
}
