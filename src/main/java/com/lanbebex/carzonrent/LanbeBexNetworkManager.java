/*
 * Keeps one process-wide instance that records whether a Wi-Fi or mobile network was active at the
 * last check. Callers call setNetworkAvailability to refresh the cached flag from
 * ConnectivityManager and then read it with isNetworkAvailable. The flag starts true and stays
 * true until a refresh finds no connection.
 */
package com.lanbebex.carzonrent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.carzonrent.cordrivelogger.LanbeBexLogger;

/**
 * <p>
 * LanbeBex network manager is used to abstract methods for better network handling
 * </p>
 */

public class LanbeBexNetworkManager {

    private static int TYPE_WIFI = 1;
    private static int TYPE_MOBILE = 2;
    private static int TYPE_NOT_CONNECTED = 0;
    /**
     * Static, and set by the constructor to the application context.
     */
    private static Context mContext;
    private boolean isNetworkAvailable;
    private static LanbeBexNetworkManager sInstance;

    public static LanbeBexNetworkManager getInstance(Context context) {
        // Lazy initialisation (synchronized to avoid multithreaded access)
        if (sInstance == null) {
            synchronized (LanbeBexNetworkManager.class) {
                if (sInstance == null) {
                    // The application context is taken from whichever caller comes first, and
                    // later calls ignore their context argument.
                    sInstance = new LanbeBexNetworkManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private LanbeBexNetworkManager(Context context) {
        mContext = context;
        isNetworkAvailable = true;
    }

    private int getConnectivityStatus() {
        LanbeBexLogger.getInstance().getLog().info("LanbeBexNetworkManager: getConnectivityStatus");
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        // A null active network or a missing ConnectivityManager falls through to
        // TYPE_NOT_CONNECTED, and so does any active type other than Wi-Fi or mobile.
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    public boolean isNetworkAvailable() {
        LanbeBexLogger.getInstance().getLog().info("LanbeBexNetworkManager: getNetworkAvailability::" + isNetworkAvailable);
        return isNetworkAvailable;
    }

    /**
     * Wi-Fi and mobile both count as available, and the three branches cover every value
     * getConnectivityStatus can return, so each call overwrites the flag.
     */
    public void setNetworkAvailability() {
        int conn = getConnectivityStatus();
        if (conn == TYPE_WIFI) {
            isNetworkAvailable = true;
        } else if (conn == TYPE_MOBILE) {
            isNetworkAvailable = true;
        } else if (conn == TYPE_NOT_CONNECTED) {
            isNetworkAvailable = false;
        }
        LanbeBexLogger.getInstance().getLog().info("LanbeBexNetworkManager: setNetworkAvailability::" + isNetworkAvailable);
    }
}
