/*
 * Carries one car's description, id, status and registration number, filled by Gson from the JSON
 * keys named in the annotations and passed between Android components as a Parcelable.
 * writeToParcel writes the four fields in a fixed order, and the private Parcel constructor,
 * reached only through CREATOR, reads them back in that same order.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CarsToAllocateModel implements Parcelable {

    @SerializedName("CarDesc")
    private String carDescription;
    @SerializedName("CarId")
    private int carId;
    @SerializedName("CarStatus")
    private int carStatus;
    @SerializedName("RegnNo")
    private String registrationNumber;

    /**
     * Reads in the exact order writeToParcel writes. A Parcel has no keys, so changing the order
     * on one side only shifts values into the wrong fields.
     */
    private CarsToAllocateModel(Parcel in) {
        carDescription = in.readString();
        carId = in.readInt();
        carStatus = in.readInt();
        registrationNumber = in.readString();
    }

    public static final Creator<CarsToAllocateModel> CREATOR = new Creator<CarsToAllocateModel>() {
        @Override
        public CarsToAllocateModel createFromParcel(Parcel in) {
            return new CarsToAllocateModel(in);
        }

        @Override
        public CarsToAllocateModel[] newArray(int size) {
            return new CarsToAllocateModel[size];
        }
    };

    /**
     * There is no setter for the description, so only Gson or the Parcel constructor sets it.
     */
    public String getCarDescription() {
        return carDescription;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public int getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(int carStatus) {
        this.carStatus = carStatus;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(carDescription);
        dest.writeInt(carId);
        dest.writeInt(carStatus);
        dest.writeString(registrationNumber);
    }
}
