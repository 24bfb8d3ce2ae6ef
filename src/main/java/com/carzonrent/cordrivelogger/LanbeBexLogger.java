/*
 * Provides one lazily created logger whose info, debug and error methods write to the Android log
 * under a fixed tag, turning any message into text with String.valueOf.
 */
package com.carzonrent.cordrivelogger;

import android.util.Log;

/**
 * The app's logger: one instance, whose {@link #getLog()} writes to the Android log.
 */
public class LanbeBexLogger {

    private static final String TAG = "LanbeBex";
    private static LanbeBexLogger instance;
    private final Logger log = new Logger();

    /**
     * Synchronized, so threads that call it at the same moment still get one shared instance.
     */
    public static synchronized LanbeBexLogger getInstance() {
        if (instance == null) {
            instance = new LanbeBexLogger();
        }
        return instance;
    }

    public Logger getLog() {
        return log;
    }

    public static class Logger {

        public void info(Object message) {
            Log.i(TAG, String.valueOf(message));
        }

        public void debug(Object message) {
            Log.d(TAG, String.valueOf(message));
        }

        public void error(Object message, Throwable throwable) {
            Log.e(TAG, String.valueOf(message), throwable);
        }
    }
}
