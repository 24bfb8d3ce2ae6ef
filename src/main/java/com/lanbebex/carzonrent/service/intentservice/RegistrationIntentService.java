/*
 * Fetches the device's Firebase Cloud Messaging token and registers it with the server, either as
 * a vendor or as a chauffeur. The "vendor_login" preference decides which. onHandleWork starts the
 * asynchronous token request. On a worker thread it then blocks on a one-count latch, so the job
 * does not end while the registration call is still pending. Every callback branch of the token
 * request and of both Retrofit calls counts that latch down. The vendor path also stores the
 * server's deallocation flag. For two specific failure messages it shows a toast and posts a
 * VendorLogoutEvent.
 */
package com.lanbebex.carzonrent.service.intentservice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.event.VendorLogoutEvent;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.SendGCMKey;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.concurrent.CountDownLatch;

public class RegistrationIntentService extends JobIntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    /**
     * Both fields are reassigned at the start of each work item and are then read from the
     * callbacks.
     */
    private LanbeBexFactory lanbeBexFactory;
    /**
     * A latch cannot be reset, so a new one with count 1 is created for every work item.
     */
    private CountDownLatch workDone;

    /**
     * Entry point for callers. JobIntentService needs the same job id on every enqueue for this
     * class.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, work);
    }

    private static final int JOB_ID = 1221;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        Log.i("dlakjfadk", "adfadsfas 1");
        lanbeBexFactory = (LanbeBexFactory) getApplication();
        workDone = new CountDownLatch(1);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // Counting down here releases the waiting worker thread even when no token
                        // is available and no server call is made.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            workDone.countDown();
                            return;
                        }

                        String token = task.getResult();
                        LanbeBexLogger.getInstance().getLog().info("TOKEN::" + token);
                        Log.i("dlakjfadk", "token :" + token);
                        // True selects the vendor registration, and false or missing selects the
                        // chauffeur registration.
                        boolean tokenSent = lanbeBexFactory.getPreferences().getBoolean(
                                "vendor_login", false);

                        if (tokenSent) {
                            sendVendorTokenToServer(token);
                        } else {
                            sendChauffeurTokenToServer(token);
                        }
                    }
                });
        // the callbacks come on the main thread, so only a worker thread can wait for them
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The wait has no timeout, so it returns only after some callback counts the latch
            // down.
            try {
                workDone.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so that code further up the thread can still see
                // the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Registers the token as a chauffeur. It sends the device id, token, a fixed car status of 1
     * and the phone's OS level, model and manufacturer as JSON.
     */
    private void sendChauffeurTokenToServer(String token) {
        Log.i("dlakjfadk", "daklfldkafkk 2");
        final SendGCMKey input = new SendGCMKey();
        input.setCarStatus(1);
        input.setDeviceId(lanbeBexFactory.getPreferences().getString("device_id", ""));
        input.setGcmKey(token);
        input.setPhoneManufacturer(Build.MANUFACTURER);
        input.setPhoneModel(Build.MODEL);
        input.setPhoneOSVersion(Build.VERSION.SDK_INT);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("DeviceId", lanbeBexFactory.getPreferences().getString("device_id", ""));
            jsonObject.put("GCMKey", token);
            jsonObject.put("CarStatus", 1);
            jsonObject.put("PhoneOSVersion", Build.VERSION.SDK_INT);
            jsonObject.put("PhoneModel", Build.MODEL);
            jsonObject.put("PhoneManufacturer", Build.MANUFACTURER);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        RequestBody body = null;
        String jsonString = String.valueOf(jsonObject);
        if (jsonString != null) {
            // This path sends an application/json body. The vendor path sends its JSON under the
            // form-urlencoded media type.
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    jsonString);
        }
        lanbeBexFactory.getRetrofitClientForGson().create(RestApi.class)
                .registerGCMKeyForChauffeur(body)
                .enqueue(new Callback<AcknowledgeMessage>() {
                    @Override
                    public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {
                        Log.i("dlakjfadk", "daklfldkafkk 3");
                        // Error outcomes are reported through trackEvent with a label that depends
                        // on the branch. A successful body that carries a failure message is
                        // neither logged nor tracked.
                        if (response != null) {
                            if (response.isSuccessful()) {

                                if (response.body() != null) {
                                    // Both a null failure message and the literal text "null" are
                                    // treated as no failure.
                                    if (null == response.body().getFailureMessage()
                                            || "null".equals(response.body().getFailureMessage())) {
                                        LanbeBexLogger.getInstance().getLog().info("Chauffeur is registered to GCM Server");
                                    }
                                } else {
                                    lanbeBexFactory.trackEvent("API Error", "SaveGCMKey", "Server Not Reachable", 1);
                                }
                            } else {
                                lanbeBexFactory.trackEvent("API Error", "SaveGCMKey", "No Response", 1);
                            }
                        } else {
                            lanbeBexFactory.trackEvent("API Error", "SaveGCMKey", "No Response", 1);
                        }
                        // Placed after every branch so the latch is released whatever the response
                        // was.
                        workDone.countDown();
                    }

                    @Override
                    public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                        LanbeBexLogger.getInstance().getLog().info("Chauffeur is not registered to GCM Server");
                        lanbeBexFactory.trackEvent("API Error", "SaveGCMKey", t.getMessage(), 1);
                        workDone.countDown();
                    }
                });
    }

    /**
     * Registers the token as a vendor using the car id and vendor credentials stored in
     * preferences. A missing preference gives null, and Android's JSONObject.put drops any key
     * whose value is null.
     */
    private void sendVendorTokenToServer(String token) {

        String json = getJSON(lanbeBexFactory.getPreferences().getString("car_id", null), token, lanbeBexFactory.getPreferences().getString("vendor_username", null), lanbeBexFactory.getPreferences().getString("vendor_password", null));
        RequestBody jsonBody = null;
        if (json != null) {
            jsonBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), json);
        }

        lanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).registerGCMKeyForVendor(jsonBody).enqueue(new Callback<AcknowledgeMessage>() {
            @Override
            public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> response) {

                // Only a success acknowledgement stores "deallocationYN". Failure messages are
                // compared with equalsIgnoreCase, so the server text must match apart from letter
                // case.
                if (response.body() != null) {
                    if (response.body().isSuccess()) {
                        if (null == response.body().getFailureMessage()
                                || "null".equals(response.body().getFailureMessage())) {
                            LanbeBexLogger.getInstance().getLog().info("Vendor is registered to GCM Server");
                        }
                        lanbeBexFactory.getPreferences().edit().putBoolean("deallocationYN", response.body().isDeallocationYN()).apply();
                    } else {
                        if (null != response.body().getFailureMessage() && response.body().getFailureMessage().equalsIgnoreCase("Invalid UserName/Password. Please contact branch.")) {
                            if (getApplicationContext() != null) {
                                // Retrofit delivers callbacks on the main thread on Android, so a
                                // toast can be shown directly here.
                                Toast.makeText(getApplicationContext(), response.body().getFailureMessage(), Toast.LENGTH_LONG).show();
                            }
                            lanbeBexFactory.trackEvent("API Error", "RegisterGCMKeyForVendor", response.body().getFailureMessage());
                            EventBus.getDefault().post(new VendorLogoutEvent());
                        } else if (null != response.body().getFailureMessage() && response.body().getFailureMessage().equalsIgnoreCase("Invalid App Version")) {
                            if (getApplicationContext() != null) {
                                Toast.makeText(getApplicationContext(), response.body().getFailureMessage(), Toast.LENGTH_LONG).show();
                            }
                            EventBus.getDefault().post(new VendorLogoutEvent());
                        } else if (null != response.body().getFailureMessage()) {
                            lanbeBexFactory.trackEvent("API Error", "RegisterGCMKeyForVendor", response.body().getFailureMessage());

                        }
                    }

                }
                // Released after all branches, including a null body.
                workDone.countDown();
            }

            @Override
            public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                LanbeBexLogger.getInstance().getLog().info("Vendor is not registered to GCM Server");
                lanbeBexFactory.trackEvent("API Error", "RegisterGCMKeyForVendor", t.getMessage());
                workDone.countDown();

            }
        });
    }

    /**
     * Builds the vendor registration JSON. It returns null if building fails. The car id
     * preference is stored under the key "CarVendorid", and "Version" is always 124.
     */
    private String getJSON(String carVendorId, String gcm_Key, String vendorUsername, String vendorPassword) {
        JSONObject jObjData;
        try {
            jObjData = new JSONObject();
            jObjData.put("CarVendorid", carVendorId);
            jObjData.put("GCMKey", gcm_Key);
            jObjData.put("OSVersion", Build.VERSION.SDK_INT);
            jObjData.put("Model", Build.MODEL);
            jObjData.put("Manufacture", Build.MANUFACTURER);
            jObjData.put("vendorUsername", vendorUsername);
            jObjData.put("vendorPassword", vendorPassword);
            jObjData.put("Version", 124);
            // Log a copy without the password.
            JSONObject loggedData = new JSONObject(String.valueOf(jObjData));
            loggedData.remove("vendorPassword");
            LanbeBexLogger.getInstance().getLog().info("JSONObject::" + loggedData);
            return String.valueOf(jObjData);
        } catch (JSONException e) {
            LanbeBexLogger.getInstance().getLog().info("JSONObject::" + "Null");
            // A null return is passed on unchanged, and the request body is then left null.
            return null;
        }
    }
}
