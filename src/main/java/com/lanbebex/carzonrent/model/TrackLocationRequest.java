/*
 * Holds one location report: device, car, position and a list of TrackingData entries. Its values
 * are set only through setters and read only by Gson serialization, under the names in
 * @SerializedName, or by toString. lat and lng are kept as text, not numbers. @Expose puts every
 * field in the output even when Gson excludes fields without it.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrackLocationRequest {

    @SerializedName("deviceId")
    @Expose
    private String deviceId;

    @SerializedName("carId")
    @Expose
    private String carId;

    @SerializedName("lat")
    @Expose
    private String lat;

    @SerializedName("lng")
    @Expose
    private String lng;

    @SerializedName("data")
    @Expose
    private List<TrackingData> data;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setData(List<TrackingData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "TrackLocationRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", carId='" + carId + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", data=" + data +
                '}';
    }
}
