/*
 * Links a device and a car to its vendor and to the chauffeur mapped to it. Gson decodes it from
 * JSON, and as a Parcelable it passes between Android components. The parcel holds the device id,
 * the two ints and then the nested chauffeur, in the order writeToParcel writes them.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class VendorCarDetails implements Parcelable {

    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("car_id")
    private int carId;
    @SerializedName("CarVendorId")
    private int carVendorId;
    @SerializedName("MappedChauffeur")
    private ChauffeurModel chauffeurModel;

    /**
     * Private, so parcel rebuilding goes only through CREATOR; the ints are read in the order they
     * are written, car id before vendor id.
     */
    private VendorCarDetails(Parcel in) {
        deviceId = in.readString();
        carId = in.readInt();
        carVendorId = in.readInt();
        // The class loader of ChauffeurModel is passed so the parcel can locate that class, and a
        // chauffeur written as null reads back as null.
        chauffeurModel = in.readParcelable(ChauffeurModel.class.getClassLoader());
    }

    public static final Creator<VendorCarDetails> CREATOR = new Creator<VendorCarDetails>() {
        @Override
        public VendorCarDetails createFromParcel(Parcel in) {
            return new VendorCarDetails(in);
        }

        @Override
        public VendorCarDetails[] newArray(int size) {
            return new VendorCarDetails[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public ChauffeurModel getChauffeurModel() {
        return chauffeurModel;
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
        dest.writeString(deviceId);
        dest.writeInt(carId);
        dest.writeInt(carVendorId);
        // The nested chauffeur is written last, after the two ints; the constructor reads it last
        // as well.
        dest.writeParcelable(chauffeurModel, flags);
    }

}
