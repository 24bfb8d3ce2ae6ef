/*
 * Uploads the app's log file and then reports the resulting log URL to the web service. onCreate
 * puts the service in the foreground on Android 8.0 and later, the same way the other services
 * here do. onHandleIntent gets a URL string from LanbeBexUtility.uploadLogFile. It POSTs that URL,
 * together with the car id and car status from the intent extras, to the UpdateLogFileDetails
 * endpoint over a plain HttpURLConnection. The "need_logs" preference is cleared only after the
 * whole response has been read without an exception.
 */
package com.lanbebex.carzonrent.service.intentservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.Nullable;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UploadLogService extends IntentService {
    private final static String CHANNEL_ID = "UploadLog";
    /**
     * Notification id 4 keeps this service's foreground notification separate from the other
     * services' notifications.
     */
    private final static int NOTIFICATION_ID = 4;
    private final static String CHANNEL_NAME = "UploadLogService";

    public UploadLogService() {
        super("UploadLogService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            synchronized (this) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new Notification.Builder(this, CHANNEL_ID).build();
                if (Build.VERSION.SDK_INT < 33)
                    startForeground(NOTIFICATION_ID, notification);
                else
                    startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        LanbeBexLogger.getInstance().getLog().info("UploadLogService ::: Start");
        HttpURLConnection con = null;
        try {
            // The upload runs before the extras are checked. An intent without extras still
            // uploads the file but does not report it.
            String logUrl = LanbeBexUtility.uploadLogFile();
            if (intent.getExtras() != null) {
                String car_id = intent.getExtras().getString("car_id");
                String car_status = intent.getExtras().getString("car_status");
                // A null or empty URL means nothing is reported, and "need_logs" keeps its current
                // value.
                if (logUrl != null && logUrl.length() != 0) {
                    // The endpoint path is appended to the base URL configured for the current
                    // environment.
                    String url = ((LanbeBexFactory) getApplication()).getLanbeBexWebServiceUrlEnvConfigBuildConfig() + "/UpdateLogFileDetails";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("CarId", car_id);
                    jsonObject.put("CarStatus", car_status);
                    jsonObject.put("LogUrl", logUrl);
                    LanbeBexLogger.getInstance().getLog().info("UpdateLogFileDetails:::url::" + url);
                    LanbeBexLogger.getInstance().getLog().info("UpdateLogFileDetails:::JSONOBJECT::" + jsonObject);


                    URL obj = new URL(url);
                    con = (HttpURLConnection) obj.openConnection();

                    //add request header
                    con.setRequestMethod("POST");
                    // The timeouts are in milliseconds: 60 * 1000 gives 60 seconds for reads and
                    // 180 * 1000 gives 180 seconds for connecting.
                    con.setReadTimeout(60 * 1000);
                    con.setConnectTimeout(180 * 1000);
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    con.setRequestProperty("Content-Language", "en-US");
                    con.setUseCaches(false);
                    con.setDoInput(true);
                    con.setDoOutput(true);

                    //Send request
                    DataOutputStream dataOutputStream = new DataOutputStream(con.getOutputStream());
                    dataOutputStream.writeBytes(String.valueOf(jsonObject));
                    dataOutputStream.flush();
                    dataOutputStream.close();

                    //Get Response
                    InputStream inputStream = con.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

                    // The response content is read but not used.
                    while (in.readLine() != null) {
                    }
                    in.close();
                    LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplication();
                    SharedPreferences sharedPreferences = lanbeBexFactory.getPreferences();
                    // Reached only after a response has been fully read, so a failed report leaves
                    // "need_logs" set.
                    sharedPreferences.edit().putBoolean("need_logs", false).apply();
                }
            }
        } catch (Exception e) {
            // Every failure, including a null intent, ends here and is only logged.
            LanbeBexLogger.getInstance().getLog().info("UpdateLogFileDetails::Connection Exception :::" + e);
        } finally {
            // The connection is released whether or not the request succeeded.
            if (con != null)
                con.disconnect();
        }
    }
}
