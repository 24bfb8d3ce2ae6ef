/*
 * Holds one car make with the list of its models, read from JSON through the @SerializedName keys
 * and passed between Android components as a Parcelable. The Parcel constructor reads the fields
 * in the same order that writeToParcel writes them.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class MakeModel implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate arrays of them when a
     * typed array is read.
     */
    public static final Creator<MakeModel> CREATOR = new Creator<MakeModel>() {
        @Override
        public MakeModel createFromParcel(Parcel source) {
            return new MakeModel(source);
        }

        @Override
        public MakeModel[] newArray(int size) {
            return new MakeModel[size];
        }
    };

    @SerializedName("CarMake")
    private String CarMake;

    @SerializedName("CarModels")
    private CarModel[] CarModels;

    protected MakeModel(Parcel in) {
        this.CarMake = in.readString();
        // Must mirror writeToParcel: the make string first, then the CarModel array rebuilt
        // through CarModel.CREATOR. Swapping the two reads would misread the bytes.
        this.CarModels = in.createTypedArray(CarModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.CarMake);
        dest.writeTypedArray(this.CarModels, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCarMake() {
        return CarMake;
    }

    public CarModel[] getCarModels() {
        return CarModels;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
