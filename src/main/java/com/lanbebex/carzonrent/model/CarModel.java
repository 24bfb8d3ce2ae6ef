/*
 * Holds a car model's id and name, filled by Gson from CarModelId and CarModelName, and can be
 * written to and rebuilt from a Parcel.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CarModel implements Parcelable {

    /**
     * Android rebuilds a CarModel from a Parcel through this CREATOR.
     */
    public static final Creator<CarModel> CREATOR = new Creator<CarModel>() {
        @Override
        public CarModel createFromParcel(Parcel source) {
            return new CarModel(source);
        }

        @Override
        public CarModel[] newArray(int size) {
            return new CarModel[size];
        }
    };

    @SerializedName("CarModelId")
    private int CarModelId;

    @SerializedName("CarModelName")
    private String CarModelName;

    /**
     * Reads the id then the name, the same order writeToParcel writes them; changing one order
     * without the other mixes up the fields.
     */
    protected CarModel(Parcel in) {
        this.CarModelId = in.readInt();
        this.CarModelName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.CarModelId);
        dest.writeString(this.CarModelName);
    }

    @Override
    public int describeContents() {
        // 0, as the object holds no file descriptors.
        return 0;
    }

    public int getCarModelId() {
        return CarModelId;
    }

    public String getCarModelName() {
        return CarModelName;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
