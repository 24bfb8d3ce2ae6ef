/*
 * Re-sends stored acknowledgements of push notifications that were opened. onHandleIntent loads
 * every NotificationModel row and posts each row's stored JSON string to the acknowledge endpoint.
 * A row is deleted from the "gcm_notification" table only when its HTTP response is successful.
 * The calls are queued asynchronously, so onHandleIntent returns before they finish. Rows whose
 * call fails stay in the table for a later run. The foreground setup in onCreate matches the other
 * services here.
 */
package com.lanbebex.carzonrent.service.intentservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.Nullable;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.NotificationModel;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadNotificationAcknowledgement extends IntentService {
    private final static String CHANNEL_ID = "UploadNotiAck";
    /**
     * Notification id 5 keeps this service's notification apart from ids 4 and 6.
     */
    private final static int NOTIFICATION_ID = 5;
    private final static String CHANNEL_NAME = "UploadNotiAckService";

    public UploadNotificationAcknowledgement() {
        super("UploadNotificationAcknowledgement");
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
        try {
            LanbeBexLogger.getInstance().getLog().info("UploadNotificationAcknowledgement ::: Start");
            LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplication();
            List<NotificationModel> notificationModelList = lanbeBexFactory.getNotificationDao().queryForAll();
            // When no stored notifications are found, the service is stopped at once.
            if (notificationModelList != null && notificationModelList.size() > 0) {
                RestApi mRestApi = lanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
                for (NotificationModel item : notificationModelList) {
                    // Each row gets its own call, and its body is the JSON string saved with that
                    // notification.
                    mRestApi.acknowledgeMessageJSON(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), item.getJsonString())).enqueue(new Callback<AcknowledgeMessage>() {
                        @Override
                        public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                            // Deletion depends only on an HTTP 2xx status, not on the
                            // acknowledgement's failure message. The quality-check sync instead
                            // checks isSuccess before deleting.
                            if (response != null && response.isSuccessful()) {
                                // The row is matched by the id of the item the callback captured,
                                // so each callback removes only its own notification.
                                lanbeBexFactory.getLanbeBexDatabaseHelper().getWritableDatabase().delete("gcm_notification", "id=" + item.getId(), null);
                            }
                            if (response != null && response.body() != null) {
                                // A null failure message or the literal text "null" counts as an
                                // accepted acknowledgement. This only affects logging.
                                if (response.body().getFailureMessage() == null
                                        || "null".equals(response.body().getFailureMessage())) {
                                    LanbeBexLogger.getInstance().getLog().info("GCM message is opened by app");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                            // The row is not deleted here, so this acknowledgement is sent again
                            // on the service's next run.
                            LanbeBexLogger.getInstance().getLog().info("GCM message is not opened by app");
                            LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplication();
                            lanbeBexFactory.trackEvent("API Error", "AcknowledgeMessageJSON", t.getMessage());
                        }
                    });
                }
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            // Any exception from the query or from building the requests is printed, and the
            // remaining items are not sent.
            e.printStackTrace();
        }
    }
}
