/*
 * Runs a periodic check that logs the chauffeur out when the app shows no assigned job and the
 * server agrees. startWork runs the check, which reads login details from shared preferences and
 * asks the server whether to log out. Only a positive answer leads to triggerLogout, which sends
 * the real logout and then wipes local state. Both network calls are enqueued asynchronously, so
 * the returned future is already complete before either callback runs.
 */
package com.lanbebex.carzonrent.service.taskservice;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.database.LanbeBexDatabaseHelper;
import com.lanbebex.carzonrent.database.RentMeterDBHandler;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.DriverLocation;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.util.SchedularAlarmLocation;
import com.google.common.util.concurrent.ListenableFuture;
import com.j256.ormlite.table.TableUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoLogoutJob extends ListenableWorker {
    public AutoLogoutJob(@NonNull Context context, @NonNull WorkerParameters workerParams){
        super(context, workerParams);
    }


    @NonNull

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        LanbeBexLogger.getInstance().getLog().info("AutoLogoutJob");
       doAutoLogoutCheckTime();
        return androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(completer -> completer.set(ListenableWorker.Result.success()));
    }

    /**
     * Does nothing unless the stored application state is JOB_NOT_ASSIGNED; during a duty it only
     * logs. Any exception here is logged and swallowed.
     */
    private void doAutoLogoutCheckTime() {
        try {
            RentMeterDBHandler rentMeterDBHandler =
                    RentMeterDBHandler.getInstance(getApplicationContext());
            if (RentMeterEnums.ApplicationStates.JOB_NOT_ASSIGNED.equals(rentMeterDBHandler
                    .getApplicationState())) {
                LanbeBexLogger.getInstance().getLog().info("AutoLogoutJob:::onAutoLogoutCheckTime::Driver standing");
                // Mode 0 is MODE_PRIVATE. Missing keys fall back to "" or 0, which the guard below
                // treats as "not logged in".
                final String carId =
                        getApplicationContext().getSharedPreferences("com.lanbebex.carzonrent", 0).getString("device_id", "");
                final String loginId =
                        getApplicationContext().getSharedPreferences("com.lanbebex.carzonrent", 0).getString("login_id", "");
                final String carStatus =
                        getApplicationContext().getSharedPreferences("com.lanbebex.carzonrent", 0).getString("car_status", "");
                final int chauffeurId =
                        getApplicationContext().getSharedPreferences("com.lanbebex.carzonrent", 0).getInt("chauffeur_id", 0);
                final int chauffeurStatus =
                        getApplicationContext().getSharedPreferences("com.lanbebex.carzonrent", 0).getInt("chauffeur_status", 0);

                // Both car id and login id must be non-empty; otherwise no request is made and the
                // job ends quietly.
                if (!"".equals(carId) && !"".equals(loginId)) {
                    // The same JSON body is built again in triggerLogout, so the query and the
                    // logout describe the same chauffeur session.
                    final String jsonRequest =
                            LanbeBexUtility.getJsonRequestForChauffeurLogout(carId, loginId, carStatus, chauffeurId, chauffeurStatus);
                    final RequestBody requestBody =
                            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequest);
                    final Call<AcknowledgeMessage> acknowledgeMessageCall =
                            ((LanbeBexFactory) getApplicationContext()).getRetrofitClientForGson().create(RestApi.class)
                                    .chauffeurAutoLogout(requestBody);
                    acknowledgeMessageCall.enqueue(new Callback<AcknowledgeMessage>() {
                        @Override
                        public void onResponse(final Call<AcknowledgeMessage> call, final Response<AcknowledgeMessage> response) {
                            // A missing body (network-level success with no parsed payload) is
                            // treated as "server not reachable" and reported as an analytics event
                            // rather than retried.
                            if ((response != null) && (response.body() != null)) {
                                // isSuccess here means the server approves the logout; only then
                                // does the second request go out.
                                if (response.body().isSuccess()) {
                                    LanbeBexLogger.getInstance().getLog().info("Server:::Auto-Logout:::Should do logout");
                                    triggerLogout(carId, loginId, carStatus, chauffeurId, chauffeurStatus);
                                } else {
                                    LanbeBexLogger.getInstance().getLog().info("Server:::Auto-Logout:::Should not do logout");
                                }
                            } else {
                                LanbeBexLogger.getInstance().getLog().info("Server not reachable for triggering auto logout");
                                ((LanbeBexFactory) getApplicationContext()).trackEvent("API Error", "ChauffeurAutoLogout", "Server Not Reachable", 1L);
                            }
                        }

                        // A transport failure is only reported with the throwable's message; the
                        // next scheduled run is the only retry.
                        @Override
                        public void onFailure(final Call<AcknowledgeMessage> call, final Throwable t) {
                            ((LanbeBexFactory) getApplicationContext()).trackEvent("API Error", "ChauffeurAutoLogout",
                                    t.getMessage(), 1L);
                        }
                    });
                }
            } else {
                LanbeBexLogger.getInstance().getLog().info("AutoLogoutJob:::onAutoLogoutCheckTime::Driver is doing the duty right now");
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("AutoLogoutJob:::onAutoLogoutCheckTime::Exception::" + e);
        }
    }

    /**
     * Sends the actual logout with the same parameters that were approved. On success it tears
     * down local state in a fixed order and finally kills the process.
     */
    private void triggerLogout(final String carId, final String loginId, final String carStatus, final int chauffeurId,
                               final int chauffeurStatus) {
        LanbeBexLogger.getInstance().getLog().info("Inside trigger logout");
        final String jsonRequest =
                LanbeBexUtility.getJsonRequestForChauffeurLogout(carId, loginId, carStatus, chauffeurId, chauffeurStatus);

        final RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonRequest);
        LanbeBexLogger.getInstance().getLog().info("AutoLogoutJob::chauffeurAutoLogout:: Request:" + jsonRequest);
        Call<AcknowledgeMessage> acknowledgeMessageCall = ((LanbeBexFactory) getApplicationContext()).getRetrofitClientForGson().create(RestApi.class)
                .logoutAsChauffeur(requestBody);
            acknowledgeMessageCall.enqueue(new Callback<AcknowledgeMessage>() {
                @Override
                public void onResponse(final Call<AcknowledgeMessage> call, final Response<AcknowledgeMessage> response) {
                    // Success needs a body with isSuccess true and a failure message that is null
                    // or the literal text "null" in any letter case. For example, a body with
                    // success=true and failureMessage="Invalid car" still falls to the else
                    // branch.
                    if ((response != null) && (response.body() != null)
                            && (response.body().isSuccess())&& ((response.body().getFailureMessage() == null) || ("null".equalsIgnoreCase(response.body().getFailureMessage())))) {
                        LanbeBexLogger.getInstance().getLog().info("Server:::Trigger-Logout:::Success");
                        try {
                            LanbeBexLogger.getInstance().getLog().info("Server:::Trigger-Logout:::Clearing DB");
                            // Stored driver locations are deleted first. An error here is ignored
                            // so that the state reset and preference wipe below still run.
                            TableUtils.clearTable(LanbeBexDatabaseHelper.getInstance(getApplicationContext()).getConnectionSource(), DriverLocation.class);
                        } catch (Exception e) {
                        }
                        try {
                            LanbeBexLogger.getInstance().getLog().info("Server:::Trigger-Logout:::Moving application state to ApplicationStates.INITIALISATION");
                            RentMeterDBHandler rentMeterDBHandler = RentMeterDBHandler.getInstance(getApplicationContext());
                            // Moving to INITIALISATION makes the next launch start from the login
                            // flow instead of resuming a session.
                            rentMeterDBHandler.updateApplicationState(RentMeterEnums.ApplicationStates.INITIALISATION);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LanbeBexLogger.getInstance().getLog().info("Server:::Trigger-Logout:::Clearing Prefs");
                        // Clears every stored preference, including the car and login ids this job
                        // reads, so later runs stop at the empty-id guard.
                        LanbeBexUtility.clearAllPreferences(getApplicationContext());
                        LanbeBexLogger.getInstance().getLog().info("Server:::Trigger-Logout:::Checking LanbeBexLocationService status");
                        LanbeBexLogger.getInstance().getLog().info("Server:::Trigger-Logout:::Stopping AutoLogoutJob");
                        // The flag is set before stopService is called, so code that reads it can
                        // tell this stop came from the logout.
                        Constants.KEY_MANUAL_SERVICE_INTERVENTION=true;
                        LanbeBexUtility.stopService(getApplicationContext());
                        // Cancelling the location alarm keeps it from restarting location tracking
                        // after the process is gone.
                        SchedularAlarmLocation.cancelAlarm(getApplicationContext());
                        // Ends the whole process. Any statement placed after this line would never
                        // run.
                        System.exit(0);
                    } else {
                        LanbeBexLogger.getInstance().getLog().info("Server not reachable for triggering logout");
                        ((LanbeBexFactory) getApplicationContext())
                                .trackEvent("API Error", "LogoutAsChauffeur", "Server not reachable for triggering logout");
                    }
                }

                // A failed logout request is only reported, and local state is left as it was.
                @Override
                public void onFailure(final Call<AcknowledgeMessage> call, final Throwable t) {
                    ((LanbeBexFactory) getApplicationContext())
                            .trackEvent("API Error", "LogoutAsChauffeur", t.getMessage());
                }
            });
    }
}
