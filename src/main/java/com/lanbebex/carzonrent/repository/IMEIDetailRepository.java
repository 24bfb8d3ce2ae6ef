/*
 * Fetches a device record and sends a deregistration request over Retrofit, returning a fresh
 * LiveData per call that the async callback fills. The process-wide instance must be obtained
 * through getImeiDetailRepository first, because that call stores the factory the two request
 * methods use to build the REST client. Both request methods raise the shared isUpdating flag
 * before enqueuing and lower it in every callback branch. Observers tell failure from success only
 * by a null value.
 */
package com.lanbebex.carzonrent.repository;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.IMEIDetail;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings({"deprecation"})
public class IMEIDetailRepository {

    // Static, so each call to getImeiDetailRepository replaces the Application for every holder of
    // the instance.
    static Application applications;
    // Shared by both request methods, so with overlapping requests the first callback to finish
    // clears it while the other is still pending.
    MutableLiveData<Boolean> isUpdating = new MutableLiveData<>();
    private static IMEIDetailRepository imeiDetailRepository;
    private static LanbeBexFactory mLanbeBexFactory;

    private IMEIDetailRepository() {
    }

    // Creates the instance only on the first call but overwrites the static Application and
    // factory every time; app must be a LanbeBexFactory or the cast throws ClassCastException.
    public static IMEIDetailRepository getImeiDetailRepository(Application app) {
        applications = app;
        if (imeiDetailRepository == null) {
            imeiDetailRepository = new IMEIDetailRepository();
        }
        mLanbeBexFactory = (LanbeBexFactory) app;
        return imeiDetailRepository;
    }

    // isUser must parse as an integer ("1" sends true, any other number false), or parseInt throws
    // NumberFormatException before the request is made. The returned LiveData starts empty and
    // receives exactly one value when the call finishes.
    public MutableLiveData<IMEIDetail> getImeiDetailMutableLiveData(String imeiNumber, String isUser) {
        isUpdating.setValue(true);
        MutableLiveData<IMEIDetail> imeidetaildata = new MutableLiveData<>();
        RestApi restApi1 = mLanbeBexFactory.getRetrofitClientForThirdParty().create(RestApi.class);
        restApi1.getImeiDetail(imeiNumber, Integer.parseInt(isUser) == 1).enqueue(new Callback<IMEIDetail>() {
            @Override
            public void onResponse(@NonNull Call<IMEIDetail> call, @NonNull Response<IMEIDetail> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A successful response with a null or empty device ID is published as null,
                    // the same as an HTTP error or network failure.
                    if (response.body().getDeviceID() != null && response.body().getDeviceID().length() > 0) {
                        LanbeBexLogger.getInstance().getLog().info("IMEIDetails::" + response.body());
                        LanbeBexLogger.getInstance().getLog().info("IMEIDetails::" + response.body().getDeviceID());
                        imeidetaildata.setValue(response.body());
                        isUpdating.setValue(false);
                    } else {
                        LanbeBexLogger.getInstance().getLog().info("IMEIDetails:: deviceID is null");
                        imeidetaildata.setValue(null);
                        isUpdating.setValue(false);
                    }
                } else {
                    LanbeBexLogger.getInstance().getLog().info("IMEIDetails::response is null");
                    imeidetaildata.setValue(null);
                    isUpdating.setValue(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<IMEIDetail> call, @NonNull Throwable t) {
                LanbeBexLogger.getInstance().getLog().info("IMEIDetails::onFailure");
                imeidetaildata.setValue(null);
                isUpdating.setValue(false);
            }
        });

        // Returned before the enqueued call completes, so callers must observe it rather than read
        // its value immediately.
        return imeidetaildata;
    }

    // Works like getImeiDetailMutableLiveData: the LiveData gets the response body string on
    // success and null on an unsuccessful response, empty body or failure.
    public MutableLiveData<String> chauffeurDeRegister(String imeiNumber, String isUser, boolean isDrRequest) {
        MutableLiveData<String> chauffeurdeRegister = new MutableLiveData<>();
        RestApi restApi1 = mLanbeBexFactory.getRetrofitClientForThirdParty().create(RestApi.class);
        isUpdating.setValue(true);
        restApi1.unRegisterChauffeur(imeiNumber, Integer.parseInt(isUser) == 1, false).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    LanbeBexLogger.getInstance().getLog().info("Carregistrationno::" + response.body());
                    isUpdating.setValue(false);
                    chauffeurdeRegister.setValue(response.body());
                } else {
                    LanbeBexLogger.getInstance().getLog().info("Carregistrationno:: null");
                    isUpdating.setValue(false);
                    chauffeurdeRegister.setValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                LanbeBexLogger.getInstance().getLog().info("Carregistrationno:: failure");

                isUpdating.setValue(false);
                chauffeurdeRegister.setValue(null);
            }
        });
        return chauffeurdeRegister;
    }


    // Exposes the shared flag that both request methods toggle, for callers that show progress.
    public MutableLiveData<Boolean> getIsUpdating() {
        return isUpdating;
    }
}
