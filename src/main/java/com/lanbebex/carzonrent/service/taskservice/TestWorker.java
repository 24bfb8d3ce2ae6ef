/*
 * Worker that writes one debug log line and always reports success.
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class TestWorker extends Worker {

    public TestWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

    }

    @NonNull
    @Override
    public Result doWork() {

        getInputData();
        Log.d("YEAAYA:- ", "doWork: Kuchh hua....Ye aaya kaise");
        // Indicate whether the task finished successfully with the Result
        return Result.success();
    }

    /**
     * The empty body means stopping this worker triggers no extra action.
     */
    @Override
    public void onStopped() {
    }
}
