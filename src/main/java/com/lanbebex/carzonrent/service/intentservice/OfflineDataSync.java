/*
 * Uploads user actions that were stored offline to the backend, handling one intent at a time on
 * the IntentService worker thread. onCreate makes the service foreground on Android O and later,
 * in the same way as the notification service but with its own channel and id. onHandleIntent
 * first replays stored passenger-pickup arrivals, then loads pending offline duty rows, groups
 * them by duty slip number and sends each row through triggerPassengerEvent. triggerPassengerEvent
 * picks a submit method by the row's user action code. Each submit method makes one blocking REST
 * or SOAP call and returns true only for a success reply, and only then is the row deleted.
 */
package com.lanbebex.carzonrent.service.intentservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.DriverEndResponseModel;
import com.lanbebex.carzonrent.model.OfflineDuty;
import com.lanbebex.carzonrent.model.ReachingResponse;
import com.lanbebex.carzonrent.model.UpdateDutyStatusResponseModel;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.util.RequestApiUtility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import retrofit2.Call;
import retrofit2.Response;

public class OfflineDataSync extends IntentService {
    private static final String CHANNEL_ID = "OfflineDataSync";
    private static final String CHANNEL_NAME = "OfflineDataSyncService";
    /**
     * Differs from the id 8 used by LanbeBexNotificationService, so each service keeps its own
     * foreground notification.
     */
    private static final int NOTIFICATION_ID = 7;
    public OfflineDataSync() {
        super(CHANNEL_ID);
    }
    /**
     * Assigned from getApplication at the start of each onHandleIntent; every submit method reads
     * it, so they rely on onHandleIntent having set it first.
     */
    private LanbeBexFactory mLanbeBexFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            synchronized(this) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                                NotificationManager.IMPORTANCE_LOW);

                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);

                notificationManager.createNotificationChannel(notificationChannel);

                Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
                Notification notification = builder.build();
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    startForeground(NOTIFICATION_ID, notification);
                } else {
                    startForeground(NOTIFICATION_ID, notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With a null intent, nothing is synced or reset in this pass.
        if (intent != null) {

            mLanbeBexFactory = (LanbeBexFactory) getApplication();
            // try-with-resources closes the pickup cursor. Any exception other than a per-row
            // IOException ends the pickup loop, but the offline duty sync below still runs.
            try (Cursor cursor = mLanbeBexFactory.getOfflineDBHandler().getPassengerPickup()) {
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        // Column 1 holds the payload, a JSON string array whose first five entries
                        // become the five reaching arguments in order. A payload with fewer
                        // entries throws, and the outer catch ends the pickup loop.
                        String payload = cursor.getString(1);
                        Log.d("PassengPICKUPPAYLOAD",payload);
                        String[] actionDetails = new GsonBuilder().create().fromJson(payload, String[].class);
                        String jsonReqReachingPassengerPickup = RequestApiUtility.getJsonRequestForReaching(actionDetails[0], actionDetails[1], actionDetails[2], actionDetails[3], actionDetails[4]);
                        if (jsonReqReachingPassengerPickup != null) {
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonReqReachingPassengerPickup);

                            RestApi lanbeBexAPI = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
                            Call<ReachingResponse> reachingResponseCall = lanbeBexAPI.reachedPassengerPickup(requestBody);
                            LanbeBexLogger.getInstance().getLog().info("Duty Event: Reaching Passenger Pickup screen");
                            try {
                                // execute() is synchronous; it runs on the IntentService worker
                                // thread rather than the main thread.
                                Response<ReachingResponse> execute = reachingResponseCall.execute();
                                LanbeBexLogger.getInstance().getLog().info("PassengerStart:Response:: " + execute.raw());
                                LanbeBexLogger.getInstance().getLog().info("PassengerPickUpFragment::reachedPassengerPickup::" + execute.raw());
                                // Retrofit gives a null body for non-2xx replies, so HTTP errors
                                // leave the stored pickup in place.
                                if (execute.body() != null) {
                                    ReachingResponse reachingResponseModel = execute.body();
                                    if (reachingResponseModel.isSuccess()) {
                                        // deletepassengerPickup takes no row argument and is
                                        // called after each successful reply; a failed or empty
                                        // reply leaves the stored pickups for a later pass.
                                        mLanbeBexFactory.getOfflineDBHandler().deletepassengerPickup();
                                    }
                                }
                            } catch (IOException e) {
                                // A network failure on one row is printed, and the loop moves on
                                // to the next row.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Whether this list is empty decides between the upload branch and the reset branch at
            // the end of the method.
            List<OfflineDuty> listOd = mLanbeBexFactory.getOfflineDBHandler().getTopOfflineTableRow();
            LanbeBexLogger.getInstance().getLog().info("Number of offline User Action to be sync is " + listOd.size());
            if (listOd.size() > 0) {
                // Groups rows by duty slip number and skips a row equal, by OfflineDuty.equals, to
                // one already in its group. For example, rows A1, A2 and B1 give {A:[A1,A2],
                // B:[B1]}. List order is kept within a group, but HashMap iteration order across
                // slips is not defined.
                Map<String, List<OfflineDuty>> map = new HashMap<>();
                for (OfflineDuty od : listOd) {
                    if (map.containsKey(od.getDutySlipNumber())) {
                        List temp = map.get(od.getDutySlipNumber());
                        if (!temp.contains(od)) {
                            temp.add(od);
                        }
                    } else {
                        List<OfflineDuty> offlineDutyList = new ArrayList<>();
                        offlineDutyList.add(od);
                        map.put(od.getDutySlipNumber(), offlineDutyList);
                    }
                }

                if (map.size() > 0) {
                    Iterator<Map.Entry<String, List<OfflineDuty>>> it = map.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, List<OfflineDuty>> dutyEntry = it.next();
                        List<OfflineDuty> value = dutyEntry.getValue();
                        if (value.size() > 0) {
                            for (OfflineDuty offlineDuty : value) {
                                Gson gson = new GsonBuilder().create();
                                // The payload is a JSON string array, and the meaning of each
                                // index depends on the user action. triggerPassengerEvent receives
                                // it unchanged, apart from the toll padding.
                                String[] actionDetails = gson.fromJson(offlineDuty.getPayload(), String[].class);
                                LanbeBexLogger.getInstance().getLog().info("Syncing user action for " + offlineDuty.getUserAction());
                                LanbeBexLogger.getInstance().getLog().info("user action details: " + Arrays.toString(actionDetails));

                                boolean eventTriggerResult = triggerPassengerEvent(actionDetails, offlineDuty.getUserAction());
                                // Only a confirmed server success removes the row, so a failed
                                // upload stays in the table and is retried on a later pass.
                                if (eventTriggerResult) {
                                    boolean deleteResult = ((LanbeBexFactory) getApplicationContext()).getOfflineDBHandler().deleteTopOfflineTableRow(offlineDuty.getId());
                                    // When getEnum yields null, the log shows the literal NULL
                                    // instead of an enum name.
                                    RentMeterEnums.UserAction action = RentMeterEnums.UserAction.getEnum(offlineDuty.getUserAction());
                                    String userAction = "NULL";
                                    if (action != null) {
                                        userAction = action.name();
                                    }
                                    // deleteResult only changes the log text; the loop goes on to
                                    // the next action of the slip either way.
                                    if (deleteResult) {
                                        LanbeBexLogger.getInstance().getLog().info("Sync Upload success for " + userAction + " | CORID:" + offlineDuty.getDutySlipNumber());
                                    } else {
                                        LanbeBexLogger.getInstance().getLog().info("Sync Upload failure for " + userAction + " | CORID:" + offlineDuty.getDutySlipNumber());
                                    }
                                } else {
                                    LanbeBexLogger.getInstance().getLog().info("Sync Upload Result for " + offlineDuty.getUserAction() + ":failure");
                                    // Stops the remaining actions of this duty slip, so no later
                                    // action of that slip is sent while an earlier one is still
                                    // pending. The outer loop still moves on to the next slip.
                                    break;
                                }
                            }
                        } else {
                            LanbeBexLogger.getInstance().getLog().info("OD Map contains Key but no values.Issue. Please check");
                        }
                    }
                } else {
                    LanbeBexLogger.getInstance().getLog().info("No offline duty to Sync");
                }

            } else {
                // sync Complete
                mLanbeBexFactory.getPreferences().edit().putBoolean("cor_sync_data", false).apply();
                mLanbeBexFactory.getPreferences().edit().putString("cor_offline_duty_id", "").apply();
                // Reached only when the offline table was empty at the start of this pass. A pass
                // that uploads the last rows therefore leaves this reset to the next intent.
                LanbeBexUtility.removeFinishedDuty((LanbeBexFactory) getApplication());
            }
        }
    }

    /**
     * Maps the stored user action code to the matching submit method and returns that method's
     * result. An unknown code returns false, which the caller treats as a failure: the row is kept
     * and the rest of that slip's actions are skipped.
     */
    private boolean triggerPassengerEvent(String[] values, int userAction) {

        if (userAction == RentMeterEnums.UserAction.PASSENGER_START.getValue()) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexService offline Passenger start");
            return submitPassengerStart(values);
        } else if (userAction == RentMeterEnums.UserAction.PASSENGER_END.getValue()) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexService offline Passenger end");
            return submitPassengerEnd(values);
        } else if (userAction == RentMeterEnums.UserAction.TOLL_DETAIL.getValue()) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexService offline TollDetail");
            if (values.length == 8) {
                // Payloads with 8 values lack the proof field expected at index 8; pad it with "NA".
                String[] newFormat = new String[9];
                // For example, 8 values at indices 0 to 7 are copied, index 8 becomes NA, and
                // submitExtras can then read values[8]; any other length is passed through
                // unchanged.
                System.arraycopy(values, 0, newFormat, 0, values.length);
                newFormat[8] = "NA";
                return submitExtras(newFormat);
            } else {
                return submitExtras(values);
            }
        } else if (userAction == RentMeterEnums.UserAction.RATING.getValue()) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexService offline Rating");
            return submitRating(values);
        } else if (userAction == RentMeterEnums.UserAction.SIGNATURE.getValue()) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexService offline Signature");
            return submitSignature(values);
        } else if (userAction == RentMeterEnums.UserAction.ALL_RECEIPTS_UPLOADED.getValue()) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexService offline UploadReceipt");
            return submitFinishedReceiptUpload(values);
        } else if (userAction == RentMeterEnums.UserAction.UPDATE_DISTANCE_TIME.getValue()) {
            LanbeBexLogger.getInstance().getLog().info("LanbeBexService offline UpdateDistanceTime");
            return submitDistanceTimeUpdate(values);
        }
        return false;
    }

    /**
     * Sends a PassengerStart duty status update. values[0] to values[2] are passed as strings,
     * values[3] and values[4] are parsed as doubles and values[5] as a long, so those entries must
     * be numeric text. The final argument is null here, whereas submitPassengerEnd passes
     * values[7].
     */
    private boolean submitPassengerStart(String[] values) {
        String reqApiParameter = LanbeBexUtility.getJsonRequestForUpdateDutyStatus("PassengerStart",
                values[0], values[1], values[2], Double.parseDouble(values[3]), Double.parseDouble(values[4]), Long.parseLong(values[5]),
                "6.0.1.0", true, null);
        if (reqApiParameter != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqApiParameter);

            RestApi lanbeBexAPI = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
            Call<UpdateDutyStatusResponseModel> updateDutyStatusResponseModelCall = lanbeBexAPI.updateDutyStatus(requestBody);
            LanbeBexLogger.getInstance().getLog().info("Passenger Event: " + RentMeterEnums.PassengerState.PASSENGER_START.name());
            try {
                Response<UpdateDutyStatusResponseModel> execute = updateDutyStatusResponseModelCall.execute();
                LanbeBexLogger.getInstance().getLog().info("PassengerStart:Response:: " + execute.raw());
                // A non-2xx reply has a null body, so HTTP errors fall through to false just like
                // an unsuccessful body.
                if (execute.body() != null) {
                    UpdateDutyStatusResponseModel updateDutyStatusResponseModel = execute.body();
                    if (updateDutyStatusResponseModel.isSuccess()) {
                        return true;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same flow as submitPassengerStart but for PassengerEnd, with its own version literal and
     * values[7] as the final argument, so the payload needs at least eight entries.
     */
    private boolean submitPassengerEnd(String[] values) {
        String reqApiParameter = LanbeBexUtility.getJsonRequestForUpdateDutyStatus("PassengerEnd",
                values[0], values[1], values[2], Double.parseDouble(values[3]), Double.parseDouble(values[4]), Long.parseLong(values[5]),
                "6.0.0.0", true, values[7]);
        if (reqApiParameter != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqApiParameter);

            RestApi lanbeBexAPI = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
            Call<UpdateDutyStatusResponseModel> updateDutyStatusResponseModelCall = lanbeBexAPI.updateDutyStatus(requestBody);
            LanbeBexLogger.getInstance().getLog().info("Passenger Event: " + RentMeterEnums.PassengerState.PASSENGER_END.name());
            try {
                Response<UpdateDutyStatusResponseModel> execute = updateDutyStatusResponseModelCall.execute();
                LanbeBexLogger.getInstance().getLog().info("PassengerEnd:Response:: " + execute.raw());
                if (execute.body() != null) {
                    UpdateDutyStatusResponseModel updateDutyStatusResponseModel = execute.body();
                    if (updateDutyStatusResponseModel.isSuccess()) {
                        return true;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends the driver-end extras request used for toll details. values[2] to values[5] are parsed
     * as ints and values[6] to values[8] are passed as strings, so nine entries are needed; the
     * padding in triggerPassengerEvent supplies the ninth for eight-entry payloads.
     */
    private boolean submitExtras(String[] values) {
        String reqApiParameter = LanbeBexUtility.getJsonRequestForDriverEndRequest(values[0], values[1], Integer.parseInt(values[2]),
                Integer.parseInt(values[3]), Integer.parseInt(values[4]), Integer.parseInt(values[5]), values[6], values[7], values[8]);
        if (reqApiParameter != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqApiParameter);

            RestApi lanbeBexAPI = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
            Call<DriverEndResponseModel> driverEndResponseModelCall = lanbeBexAPI.driverEndRequest(requestBody);
            LanbeBexLogger.getInstance().getLog().info("Extras Event: " + RentMeterEnums.UserAction.TOLL_DETAIL.name());
            try {
                Response<DriverEndResponseModel> execute = driverEndResponseModelCall.execute();
                LanbeBexLogger.getInstance().getLog().info("ExtrasSubmit::Response:: " + execute.raw());
                if (execute.body() != null) {
                    DriverEndResponseModel driverEndResponseModel = execute.body();
                    LanbeBexLogger.getInstance().getLog().info("RAW BILL" + driverEndResponseModel.getBillingDetails());
                    // Success depends only on isSuccess; the billing details are just logged and
                    // not stored.
                    if (driverEndResponseModel.isSuccess()) {
                        return true;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Posts a ride rating. values[2] goes through Boolean.parseBoolean, so any text other than
     * true, ignoring case, becomes false.
     */
    private boolean submitRating(String[] values) {
        String reqApiParameter = LanbeBexUtility.getJsonRequestForSubmitRideRating(values[0], values[1],
                Boolean.parseBoolean(values[2]), values[3], values[4], values[5]);
        if (reqApiParameter != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqApiParameter);

            RestApi lanbeBexAPI = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
            Call<AcknowledgeMessage> acknowledgeMessageCall = lanbeBexAPI.submitRideRating(requestBody);
            LanbeBexLogger.getInstance().getLog().info("Rating Event: " + RentMeterEnums.UserAction.RATING.name());
            try {
                Response<AcknowledgeMessage> execute = acknowledgeMessageCall.execute();
                LanbeBexLogger.getInstance().getLog().info("Rating submit::Response:: " + execute.raw());
                if (execute.body() != null) {
                    AcknowledgeMessage acknowledgeMessage = execute.body();
                    if (acknowledgeMessage.isSuccess()) {
                        return true;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Uploads the signature through a SOAP 1.1 UploadImage call instead of Retrofit. values[0] is
     * the duty slip number and values[1] is the image value, which is sent exactly as stored.
     */
    private boolean submitSignature(String[] values) {
        String lanbeBexImageUploadWebServiceUrl = mLanbeBexFactory.getLanbeBexImageUploadWebServiceUrlEnvConfigBuildConfig();
        LanbeBexLogger.getInstance().getLog().info("Signature Event: " + RentMeterEnums.UserAction.SIGNATURE.name());
        SoapObject request = new SoapObject("http://tempuri.org/", "UploadImage");
        request.addProperty("dutySlipNo", values[0]);
        request.addProperty("image", values[1]);
        request.addProperty("type", "signature");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 write the body in the style .NET SOAP services read, including how
        // the parameters are namespaced.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // The second argument is the transport timeout in milliseconds, here 60 seconds.
        HttpTransportSE httpTransportSE = new HttpTransportSE(lanbeBexImageUploadWebServiceUrl, 60000);
        try {
            httpTransportSE.call("http://tempuri.org/UploadImage", envelope);
            Object response = envelope.getResponse();
            LanbeBexLogger.getInstance().getLog().info("Signature Event:Response:: " + String.valueOf(response));
            if (response != null) {
                // Success requires the reply's string form to be exactly true; any other value, a
                // null response or any exception gives false.
                return "true".equals(String.valueOf(response));
            }

        } catch (Exception localException) {
            LanbeBexLogger.getInstance().getLog().info("Signature Event:Failure:: " + localException);
        }
        return false;
    }

    /**
     * Sends only the duty slip number in a one-field JSON body, for example {"DutySlipNo":"X"} for
     * slip X.
     */
    private boolean submitFinishedReceiptUpload(String[] values) {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("DutySlipNo", values[0]);
            String reqApiParameter = jsonParam.toString();
            if (reqApiParameter != null) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqApiParameter);

                RestApi lanbeBexAPI = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
                Call<AcknowledgeMessage> acknowledgeMessageCall = lanbeBexAPI.submitFinishedReceiptUpload(requestBody);
                LanbeBexLogger.getInstance().getLog().info("Receipt Upload Event: " + RentMeterEnums.UserAction.ALL_RECEIPTS_UPLOADED.name());
                // Unlike the other REST submits, the call sits inside the same try as the JSON
                // building, so an IOException here also ends in false.
                Response<AcknowledgeMessage> execute = acknowledgeMessageCall.execute();
                LanbeBexLogger.getInstance().getLog().info("Receipt Upload submit::Response:: " + execute.raw());
                if (execute.body() != null) {
                    AcknowledgeMessage acknowledgeMessage = execute.body();
                    if (acknowledgeMessage.isSuccess()) {
                        return true;
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * values[0] is already a complete JSON body and is posted unchanged; any further entries in
     * the payload are ignored.
     */
    private boolean submitDistanceTimeUpdate(String[] values) {
        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), values[0]);

            RestApi lanbeBexAPI = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
            Call<AcknowledgeMessage> acknowledgeMessageCall = lanbeBexAPI.updateGuestDistanceAndTime(requestBody);
            LanbeBexLogger.getInstance().getLog().info("Distance Time Event: " + RentMeterEnums.UserAction.UPDATE_DISTANCE_TIME.name());
            Response<AcknowledgeMessage> execute = acknowledgeMessageCall.execute();
            LanbeBexLogger.getInstance().getLog().info("Distance Time submit::Response:: " + execute.raw());
            if (execute.body() != null) {
                AcknowledgeMessage acknowledgeMessage = execute.body();
                if (acknowledgeMessage.isSuccess()) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
