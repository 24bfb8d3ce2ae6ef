/*
 * Describes one duty offered for bidding, read by Gson from keys such as DutySlipNo and
 * PickupAddress, together with its nested CarsToAllocate entries. The Parcel constructor reads six
 * strings and then the typed list, in exactly the order writeToParcel writes them. A field added
 * to one of these methods must go in at the same position in the other, or every later value
 * shifts into the wrong field.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DutyModel implements Parcelable {

    @SerializedName("DutySlipNo")
    private String dutySlipNumber;

    @SerializedName("carCategory")
    private String carCategory;

    @SerializedName("displayPickupTime")
    private String displayPickupTime;

    @SerializedName("PickupAddress")
    private String pickupAddress;

    @SerializedName("dutyDescription")
    private String dutyDescription;

    @SerializedName("displayPickupDate")
    private String displayPickupDate;

    @SerializedName("CarsToAllocate")
    private List<CarsToAllocateModel> carsToAllocateList = new ArrayList<>();

    protected DutyModel(Parcel in) {
        dutySlipNumber = in.readString();
        carCategory = in.readString();
        displayPickupTime = in.readString();
        pickupAddress = in.readString();
        dutyDescription = in.readString();
        displayPickupDate = in.readString();
        // Each list element is rebuilt through CarsToAllocateModel.CREATOR, so that class must
        // read back exactly what its own writeToParcel wrote.
        in.readTypedList(carsToAllocateList, CarsToAllocateModel.CREATOR);
    }

    public String getDutySlipNumber() {
        return dutySlipNumber;
    }

    public void setDutySlipNumber(String dutySlipNumber) {
        this.dutySlipNumber = dutySlipNumber;
    }

    public String getCarCategory() {
        return carCategory;
    }

    public String getDisplayPickupTime() {
        return displayPickupTime;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getDutyDescription() {
        return dutyDescription;
    }

    /**
     * Returns the backing list itself, so a parcelled duty carries whatever callers have added to
     * it or removed from it.
     */
    public List<CarsToAllocateModel> getCarsToAllocateList() {
        return carsToAllocateList;
    }

    public String getDisplayPickupDate() {
        return displayPickupDate;
    }

    public static final Creator<DutyModel> CREATOR = new Creator<DutyModel>() {
        @Override
        public DutyModel createFromParcel(Parcel in) {
            return new DutyModel(in);
        }

        @Override
        public DutyModel[] newArray(int size) {
            return new DutyModel[size];
        }
    };

    @Override
    public String toString() {
        // Reflection lists every field, and prints the nested list through its elements' own
        // toString.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int describeContents() {
        // Zero, because the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(dutySlipNumber);
        parcel.writeString(carCategory);
        parcel.writeString(displayPickupTime);
        parcel.writeString(pickupAddress);
        parcel.writeString(dutyDescription);
        parcel.writeString(displayPickupDate);
        parcel.writeTypedList(carsToAllocateList);
    }
}
