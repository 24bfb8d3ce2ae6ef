/*
 * Sends a single location fix for a car and device to a tracking endpoint through Retrofit,
 * starting from an AsyncTask. doInBackground checks the Constants.IS_SEND_LOCATION_ASYNC switch
 * and the coordinates, then enqueues the call, so it finishes before the response arrives. The
 * outcome is only logged, and nothing is returned to the caller.
 */
package com.lanbebex.carzonrent.service;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.TrackLocationRequest;
import com.lanbebex.carzonrent.model.TrackLocationResponse;
import com.lanbebex.carzonrent.util.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendLocationAsync extends AsyncTask<Void, Void, Void> {

    private final RestApi restApi;
    private final String carId;
    private final String deviceId;
    private final double lat, lng;

    /**
     * All values are fixed at construction, so each instance sends one location.
     */
    public SendLocationAsync(double lat, double lng, String carId, String deviceId, RestApi restApi) {
        this.lat = lat;
        this.lng = lng;
        this.carId = carId;
        this.deviceId = deviceId;
        this.restApi = restApi;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A fix with either coordinate zero or negative is never sent; for example lat 12.5 with
        // lng -0.1 is skipped.
        if (Constants.IS_SEND_LOCATION_ASYNC && lat > 0 && lng > 0) {
            callApi();
        }
        return null;
    }

    private void callApi() {
        TrackLocationRequest trackLocationRequest = new TrackLocationRequest();
        trackLocationRequest.setDeviceId(deviceId);
        trackLocationRequest.setCarId(carId);
        // Coordinates are sent as strings through Double.toString, for example 12.5 becomes
        // "12.5".
        trackLocationRequest.setLat(lat + "");
        trackLocationRequest.setLng(lng + "");
        LanbeBexLogger.getInstance().getLog().info("SendLocationAsync:: " + deviceId + "  " + carId +
                " " + lat + " " + lng);
        // The endpoint argument comes from LanbeBexFactory.onServer, and enqueue runs the call
        // asynchronously, so no retry happens here.
        restApi.sendLocationData(com.lanbebex.carzonrent.LanbeBexFactory.onServer("https://tracking.example"), trackLocationRequest).enqueue(new Callback<TrackLocationResponse>() {
            @Override
            public void onResponse(@NonNull Call<TrackLocationResponse> call, @NonNull Response<TrackLocationResponse> response) {
                // An HTTP success whose body is null or reports isSuccess false is logged as
                // "Failure", which is separate from an HTTP error ("response failure").
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().isSuccess()) {
                        LanbeBexLogger.getInstance().getLog().info("SendLocationAsync:: Sent location. Success");
                    } else {
                        LanbeBexLogger.getInstance().getLog().info("SendLocationAsync:: Sent location. Failure");
                    }
                } else {
                    LanbeBexLogger.getInstance().getLog().info("SendLocationAsync:: Sent location. response failure");
                }
            }

            @Override
            public void onFailure(@NonNull Call<TrackLocationResponse> call, @NonNull Throwable t) {
                LanbeBexLogger.getInstance().getLog().info("SendLocationAsync:: Sent location. onFailure");
            }
        });
    }
}
