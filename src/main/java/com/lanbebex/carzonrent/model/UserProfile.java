/*
 * Holds the car profile that Gson decodes from a JSON response: car id, status, outstanding
 * amount, registration, model, vendor, location details, flags, a success status and a nested
 * incentive scheme. Instances travel between Android components as a Parcelable. The private
 * constructor reads back, field by field, the sequence that writeToParcel writes. Because the
 * constructor is private, new instances come only from Gson or from CREATOR.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class UserProfile implements Parcelable {

    @SerializedName("CarId")
    private int carID;
    @SerializedName("CarStatus")
    private int carStatus;
    @SerializedName("OutstandingAmount")
    private int outstandingAmount;

    @SerializedName("RegnNo")
    private String regnNo;
    @SerializedName("CarModel")
    private String carModel;
    @SerializedName("CarCategory")
    private String carCategory;
    @SerializedName("CarVendorDetails")
    private String carVendorDetails;
    @SerializedName("CarAvailabilityStatusDesc")
    private String carAvailabilityStatusDesc;
    @SerializedName("LastKnownLocation")
    private String lastKnownLocation;
    @SerializedName("LastKnownLocationRecordedAt")
    private String lastKnownLocationRecordedAt;

    @SerializedName("ShowOutstandingYN")
    private boolean showOutstandingYN;
    @SerializedName("IsPartOfDiscountScheme")
    private boolean isPartOfDiscountScheme;
    @SerializedName("IsSuccess")
    private boolean isSuccess;
    @SerializedName("HttpStatus")
    private Integer httpStatus;
    /**
     * Declared as Object, so Gson fills it with whatever the JSON holds: a String for a string, a
     * map or list for an object or array, or null.
     */
    @SerializedName("FailureMessage")
    private Object failureMessage;

    @SerializedName("IncentiveScheme")
    private IncentiveScheme incentiveScheme;

    /**
     * Reads ints, then strings, then boolean bytes, then the nested scheme, in exactly the order
     * writeToParcel writes them; adding a field to one method and not the other shifts every later
     * read.
     */
    private UserProfile(Parcel in) {
        carID = in.readInt();
        carStatus = in.readInt();
        outstandingAmount = in.readInt();
        regnNo = in.readString();
        carModel = in.readString();
        carCategory = in.readString();
        carVendorDetails = in.readString();
        carAvailabilityStatusDesc = in.readString();
        lastKnownLocation = in.readString();
        lastKnownLocationRecordedAt = in.readString();
        // Parcel has no boolean write here, so each flag goes over as a byte: 1 for true and 0 for
        // false, and any non-zero byte reads back as true.
        showOutstandingYN = in.readByte() != 0;
        isPartOfDiscountScheme = in.readByte() != 0;
        isSuccess = in.readByte() != 0;
        // The class loader of IncentiveScheme is passed so the parcel can find that class when it
        // rebuilds the nested object; a null scheme written by writeParcelable comes back as null.
        incentiveScheme = in.readParcelable(IncentiveScheme.class.getClassLoader());
    }

    /**
     * Android calls this static CREATOR to rebuild single objects and arrays from a parcel; the
     * field must stay public, static and named CREATOR.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(carID);
        dest.writeInt(carStatus);
        dest.writeInt(outstandingAmount);
        dest.writeString(regnNo);
        dest.writeString(carModel);
        dest.writeString(carCategory);
        dest.writeString(carVendorDetails);
        dest.writeString(carAvailabilityStatusDesc);
        dest.writeString(lastKnownLocation);
        dest.writeString(lastKnownLocationRecordedAt);
        dest.writeByte((byte) (showOutstandingYN ? 1 : 0));
        dest.writeByte((byte) (isPartOfDiscountScheme ? 1 : 0));
        dest.writeByte((byte) (isSuccess ? 1 : 0));
        // The caller's flags are passed on so the nested object is written under the same flags as
        // its parent.
        dest.writeParcelable(incentiveScheme, flags);

    }

    public int getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(int carStatus) {
        this.carStatus = carStatus;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public Object getFailureMessage() {
        return failureMessage;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
