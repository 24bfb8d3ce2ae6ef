/*
 * Drains the locally stored queue of offline quality-check payloads and deletes each database row
 * once the server confirms it. On Android 8.0 and later, onCreate first puts the service in the
 * foreground on a silent, low-importance channel. onHandleIntent reads the pending rows and
 * dispatches each one by its payload type. Question answers go out as a Retrofit call, and images
 * go to UploadQualityCheckImageAsyncTask. Both sends are asynchronous, so the row id is carried
 * into the callback, which deletes that row on success. When no rows are left, the
 * "cor_quality_checks_sync" preference flag is cleared.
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
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.aynctask.UploadQualityCheckImageAsyncTask;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.QualityCheckOfflinePayload;
import com.lanbebex.carzonrent.util.RentMeterEnums;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OfflineQualityChecksSyncService extends IntentService {

    /**
     * Channel and notification identifiers for the foreground notification. The id 6 differs from
     * the 4 and 5 used by UploadLogService and UploadNotificationAcknowledgement, so their
     * notifications do not replace one another.
     */
    private final static String CHANNEL_ID = "OfflineQualityChecksSync";
    private final static int NOTIFICATION_ID = 6;
    private final static String CHANNEL_NAME = "OfflineQualityChecksSyncService";

    /**
     * IntentService uses this name for its worker thread. Intents are handled one at a time on
     * that thread.
     */
    public OfflineQualityChecksSyncService() {
        super("OfflineQualityChecksSyncService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels and the foreground requirement for started background services
        // begin with Android 8.0. On older versions the service simply runs without a
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            synchronized (this) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLightColor(Color.RED);
                // Passing a null sound and null audio attributes makes the channel silent.
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new Notification.Builder(this, CHANNEL_ID).build();
                // From API 33 the foreground type is passed explicitly as data sync. Lower
                // versions use the two-argument form.
                if (Build.VERSION.SDK_INT < 33)
                    startForeground(NOTIFICATION_ID, notification);
                else
                    startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // A null intent does nothing at all: no rows are read and the preference flag is left
        // unchanged.
        if (intent != null) {

            LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) getApplication();
            // Each returned row carries a payload type, the JSON payload text and the row id used
            // later for deletion.
            List<QualityCheckOfflinePayload> qualityCheckOfflinePayloadList = lanbeBexFactory.getOfflineDBHandler().getTopQualityChecksOfflinePayloads();

            // An empty list means every stored check has been sent, so the branch below clears the
            // sync flag.
            if (qualityCheckOfflinePayloadList.size() > 0) {
                LanbeBexLogger.getInstance().getLog().info("Number of offline Quality Checks to be sync is " + qualityCheckOfflinePayloadList.size());

                // Each row is handled on its own. A malformed payload or a null type throws inside
                // the try, is printed, and the loop moves on to the next row.
                for (QualityCheckOfflinePayload qualityCheckOfflinePayload : qualityCheckOfflinePayloadList) {
                    try {
                        LanbeBexLogger.getInstance().getLog().info("Syncing quality check of type " + qualityCheckOfflinePayload.getPayloadType());
                        // The type is matched case-insensitively against the enum's toString. A
                        // row matching neither type is skipped and stays in the table.
                        if (qualityCheckOfflinePayload.getPayloadType().equalsIgnoreCase(RentMeterEnums.QualityCheckOfflinePayloadType.SCREEN_ONE_QUESTIONS.toString())) {
                            sendPayLoad(new JSONObject(qualityCheckOfflinePayload.getPayload()), qualityCheckOfflinePayload.getId());
                        }  else if (qualityCheckOfflinePayload.getPayloadType().equalsIgnoreCase(RentMeterEnums.QualityCheckOfflinePayloadType.SCREEN_TWO_IMAGE.toString())) {
                            uploadImage(new JSONObject(qualityCheckOfflinePayload.getPayload()), qualityCheckOfflinePayload.getId());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } else {
                // The flag is only ever cleared here. This service never sets it to true.
                lanbeBexFactory.getPreferences().edit().putBoolean("cor_quality_checks_sync",false).apply();
            }
        }
    }

    /**
     * Posts one stored question-answer payload and removes its row when the server acknowledges
     * success. The id is the row id from the offline table.
     */
    private void sendPayLoad(@NonNull JSONObject jsonObject, int id) {
        // Convert JSONObject toString, and create body with Media Type.
        String payload = String.valueOf(jsonObject);
        // The server receives the JSON text as it is, labelled with the form-urlencoded media
        // type.
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), payload);
        LanbeBexFactory application = (LanbeBexFactory) getApplication();
        RestApi restApiService = application.getRetrofitClientForGson().create(RestApi.class);

        // enqueue returns immediately, so the loop in onHandleIntent can start several uploads
        // before any of them completes.
        restApiService.saveResponsesForCarQualityCheckNew(jsonBody).enqueue(new Callback<AcknowledgeMessage>() {
            @Override
            public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                // A null body or a non-success acknowledgement leaves the row in the table, so it
                // is read again on a later run.
                if (response != null && response.body() != null) {
                    AcknowledgeMessage acknowledgeMessage = response.body();
                    if (acknowledgeMessage.isSuccess()) {

                        LanbeBexFactory application = (LanbeBexFactory) getApplicationContext();

                        // A false result means the server accepted the data but the row was not
                        // removed. That case is logged as a failure.
                        boolean isRowDeleted = application.getOfflineDBHandler().deleteTopQualityCheckOfflineTableRow(id);
                        if (isRowDeleted) {
                            LanbeBexLogger.getInstance().getLog().info("Quality Checks Sync Upload Success for screen one questions.");
                        } else {
                            LanbeBexLogger.getInstance().getLog().info("Quality Checks Sync Upload failed for screen one questions.");
                        }
                    } else {
                        LanbeBexLogger.getInstance().getLog().info("Quality Checks Sync Upload failed for screen one questions :: " + acknowledgeMessage.getFailureMessage());
                    }
                } else {
                    LanbeBexLogger.getInstance().getLog().info("Quality Checks Sync Upload failed for screen one questions ::2131820954");
                }
            }

            @Override
            public void onFailure(Call<AcknowledgeMessage> call, Throwable throwable) {
                // Any transport failure, whatever its cause, leaves the row in place for a later
                // run.
                LanbeBexLogger.getInstance().getLog().info("Quality Checks Sync Upload failed for screen one questions :: No internet available::");
            }
        });
    }

    /**
     * Reads the upload fields from the stored JSON. A missing key, such as "CarId" or "questionID"
     * in that exact case, throws JSONException. In that case nothing is uploaded and the row
     * stays.
     */
    private void uploadImage(JSONObject jsonObject, int id) {
        try {
            String imgFile = jsonObject.getString("imageStr");
            int questionID = jsonObject.getInt("questionID");
            String carID = jsonObject.getString("CarId");
            String carStatus = jsonObject.getString("CarStatus");
            String carVendorId = jsonObject.getString("CarVendorId");
            String bookingId = jsonObject.getString("BookingId");

            // The task runs on the shared thread pool, so several image uploads can run in
            // parallel. Its string arguments go in a fixed order: image, car id, status, vendor
            // id, question id and booking id. The row is deleted only when the result equals the
            // string "success".
            new UploadQualityCheckImageAsyncTask(this, new ResponseListener() {
                @Override
                public void onResponseReceived(Object result, String key) {

                    if (result != null) {
                        if ("success".equals(result)) {

                            LanbeBexFactory application = (LanbeBexFactory) getApplicationContext();

                            boolean isRowDeleted = application.getOfflineDBHandler().deleteTopQualityCheckOfflineTableRow(id);
                            if (isRowDeleted) {
                                LanbeBexLogger.getInstance().getLog().info("Quality Checks Image Sync Upload Success for QuestionID " + questionID);
                            } else {
                                LanbeBexLogger.getInstance().getLog().info("Quality Checks Image Sync Upload failed for QuestionID " + questionID);
                            }
                        } else {
                            LanbeBexLogger.getInstance().getLog().info("Quality Checks Image Sync Upload failed for QuestionID " + questionID + ", Result : " + result);
                        }
                    } else {
                        LanbeBexLogger.getInstance().getLog().info("Quality Check Image Sync Upload failed for QuestionID " + questionID);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imgFile, carID, carStatus, carVendorId, String.valueOf(questionID), bookingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
