/*
 * Represents one car in a vendor's fleet as Gson decodes it from JSON: device and car ids, model,
 * current location name, coordinates and update time, login status with its display colour, duty
 * details, remarks, availability and several flags. As a Parcelable it passes between Android
 * components; the constructor reads the parcel in the same order writeToParcel writes, which
 * differs from the field order. Several fields have getters but no setters, so only JSON decoding
 * or the parcel sets them.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class VendorCar implements Parcelable {

    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("car_id")
    private String carId;
    @SerializedName("model")
    private String model;
    /**
     * The JSON key and the field name differ; Gson binds by the key in the annotation, so renaming
     * the field does not change decoding.
     */
    @SerializedName("is_on_cor_drive")
    private boolean isOnLanbeBex;
    @SerializedName("car_current_location_updated_at")
    private String carCurrentLocationUpdateTime;
    @SerializedName("car_current_location_name")
    private String carCurrentLocationName;
    @SerializedName("last_login_time")
    private String lastLoginTime;
    @SerializedName("login_status")
    private String loginStatus;
    @SerializedName("duty_performing_details")
    private String dutyPerformingDetails;
    @SerializedName("remarks")
    private String remarks;
    @SerializedName("IsAlreadyAllocated")
    private boolean isAlreadyAllocated;
    @SerializedName("login_status_display_color")
    private String loginStatusDisplayColor;
    /**
     * Unlike the id fields, which are strings, the status arrives as an int and keeps 0 when the
     * key is missing.
     */
    @SerializedName("car_status")
    private int carStatus;
    @SerializedName("available_status")
    private String available_status;
    /**
     * The coordinates are primitives, so a missing key leaves them at 0.0 instead of null.
     */
    @SerializedName("car_current_location_lat")
    private double carCurrentLocationLat;
    @SerializedName("car_current_location_lng")
    private double carCurrentLocationLng;
    /**
     * The annotation maps this field to the JSON key EligibleYN.
     */
    @SerializedName("EligibleYN")
    private boolean isEligible;

    public String getAvailable_status() {
        return available_status;
    }

    public void setAvailable_status(String available_status) {
        this.available_status = available_status;
    }

    public boolean isEligible() {
        return isEligible;
    }

    public void setEligible(boolean eligible) {
        isEligible = eligible;
    }

    /**
     * Strings first, then the two allocation flags, the coordinates, the eligibility flag and
     * finally the status int; the read order matches writeToParcel exactly. Note that remarks
     * comes before duty details, the reverse of the field order.
     */
    protected VendorCar(Parcel in) {
        deviceId = in.readString();
        carId = in.readString();
        model = in.readString();
        carCurrentLocationUpdateTime = in.readString();
        carCurrentLocationName = in.readString();
        lastLoginTime = in.readString();
        loginStatus = in.readString();
        remarks = in.readString();
        dutyPerformingDetails = in.readString();
        loginStatusDisplayColor = in.readString();
        available_status = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false.
        isOnLanbeBex = in.readByte() != 0;
        isAlreadyAllocated = in.readByte() != 0;
        // Coordinates are read as full doubles, so no precision is lost on the round trip.
        carCurrentLocationLat = in.readDouble();
        carCurrentLocationLng = in.readDouble();
        isEligible = in.readByte() != 0;
        // The status int is the last value in the parcel, so a new field placed after it in
        // writeToParcel must also be read after this line.
        carStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(deviceId);
        dest.writeString(carId);
        dest.writeString(model);
        dest.writeString(carCurrentLocationUpdateTime);
        dest.writeString(carCurrentLocationName);
        dest.writeString(lastLoginTime);
        dest.writeString(loginStatus);
        dest.writeString(remarks);
        dest.writeString(dutyPerformingDetails);
        dest.writeString(loginStatusDisplayColor);
        dest.writeString(available_status);
        dest.writeByte((byte) (isOnLanbeBex ? 1 : 0));
        dest.writeByte((byte) (isAlreadyAllocated ? 1 : 0));
        dest.writeDouble(carCurrentLocationLat);
        dest.writeDouble(carCurrentLocationLng);
        dest.writeByte((byte) (isEligible ? 1 : 0));
        dest.writeInt(carStatus);

    }

    public static final Creator<VendorCar> CREATOR = new Creator<VendorCar>() {
        @Override
        public VendorCar createFromParcel(Parcel in) {
            return new VendorCar(in);
        }

        @Override
        public VendorCar[] newArray(int size) {
            return new VendorCar[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public int getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(int carStatus) {
        this.carStatus = carStatus;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * This and the getters below have no matching setters, so these values can change only through
     * JSON or the parcel.
     */
    public boolean isOnLanbeBex() {
        return isOnLanbeBex;
    }

    public String getCarCurrentLocationUpdateTime() {
        return carCurrentLocationUpdateTime;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public String getDutyPerformingDetails() {
        return dutyPerformingDetails;
    }

    public boolean isAlreadyAllocated() {
        return isAlreadyAllocated;
    }

    public String getCarCurrentLocationName() {
        return carCurrentLocationName;
    }

    public String getLoginStatusDisplayColor() {
        return loginStatusDisplayColor;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
