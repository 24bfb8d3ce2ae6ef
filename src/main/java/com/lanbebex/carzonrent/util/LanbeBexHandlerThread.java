package com.lanbebex.carzonrent.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.carzonrent.cordrivelogger.LanbeBexLogger;

/**
 * A background thread with its own looper. After start(), prepareHandler() binds a handler to
 * the thread's looper, and postTask() runs work on that thread in the order posted.
 */
public class LanbeBexHandlerThread extends HandlerThread {

    private Handler mHandler;

    public LanbeBexHandlerThread(String name) {
        super(name);
    }

    public void prepareHandler() {
        mHandler = new Handler(getLooper());
    }

    public void postTask(Runnable task) {
        if (mHandler == null) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexHandlerThread::postTask::handler not prepared");
            prepareHandler();
        }
        mHandler.post(task);
    }
}
