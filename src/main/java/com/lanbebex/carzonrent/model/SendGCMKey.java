/*
 * Write-only request body: callers fill the device id, push key, car status, OS version and phone
 * model and maker through setters, and Gson writes them under the names in the SerializedName
 * tags.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class SendGCMKey {

    @SerializedName("DeviceId")
    @Expose
    private String deviceId;

    @SerializedName("GCMKey")
    @Expose
    private String gcmKey;

    /**
     * carStatus and phoneOSVersion are ints, so Gson writes them as JSON numbers, and as 0 when
     * never set.
     */
    @SerializedName("CarStatus")
    @Expose
    private int carStatus;

    @SerializedName("PhoneOSVersion")
    @Expose
    private int phoneOSVersion;

    @SerializedName("PhoneModel")
    @Expose
    private String phoneModel;

    @SerializedName("PhoneManufacturer")
    @Expose
    private String phoneManufacturer;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGcmKey(String gcmKey) {
        this.gcmKey = gcmKey;
    }

    public void setCarStatus(int carStatus) {
        this.carStatus = carStatus;
    }

    public void setPhoneOSVersion(int phoneOSVersion) {
        this.phoneOSVersion = phoneOSVersion;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPhoneManufacturer(String phoneManufacturer) {
        this.phoneManufacturer = phoneManufacturer;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
