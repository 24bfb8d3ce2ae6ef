/*
 * Holds a chauffeur record with vendor ids, names, phone and an allocation flag, filled by Gson
 * from the annotated JSON keys and moved between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor, reached through CREATOR, must handle the fields in the same
 * sequence: two ints, then three strings, then the flag as a byte.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ChauffeurModel implements Parcelable {
    @SerializedName("VendorChauffeurId")
    private int vendorChauffeurId;
    @SerializedName("CarVendorId")
    private int carVendorId;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("IsAlreadyAllocated")
    private boolean isAlreadyAllocated;
    @SerializedName("Phone")
    private String phone;

    /**
     * The read order follows writeToParcel, not the declaration order. Phone comes before the
     * boolean even though the boolean is declared first, and moving either side alone would
     * misassign every later value.
     */
    protected ChauffeurModel(Parcel in) {
        vendorChauffeurId = in.readInt();
        carVendorId = in.readInt();
        lastName = in.readString();
        firstName = in.readString();
        phone = in.readString();
        // The boolean travels as a byte, so any nonzero byte reads as true; writeToParcel writes
        // only 1 or 0.
        isAlreadyAllocated = in.readByte() != 0;
    }

    public static final Creator<ChauffeurModel> CREATOR = new Creator<ChauffeurModel>() {
        @Override
        public ChauffeurModel createFromParcel(Parcel in) {
            return new ChauffeurModel(in);
        }

        @Override
        public ChauffeurModel[] newArray(int size) {
            return new ChauffeurModel[size];
        }
    };

    public int getVendorChauffeurId() {
        return vendorChauffeurId;
    }

    public void setVendorChauffeurId(int vendorChauffeurId) {
        this.vendorChauffeurId = vendorChauffeurId;
    }

    public int getCarVendorId() {
        return carVendorId;
    }

    public void setCarVendorId(int carVendorId) {
        this.carVendorId = carVendorId;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isAlreadyAllocated() {
        return isAlreadyAllocated;
    }

    /**
     * Gson sets the field directly from IsAlreadyAllocated, so neither this setter nor
     * isAlreadyAllocated() takes part in parsing.
     */
    public void setIsAlreadyAllocated(boolean isAlreadyAllocated) {
        this.isAlreadyAllocated = isAlreadyAllocated;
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
        dest.writeInt(vendorChauffeurId);
        dest.writeInt(carVendorId);
        dest.writeString(lastName);
        dest.writeString(firstName);
        dest.writeString(phone);
        dest.writeByte((byte) (isAlreadyAllocated ? 1 : 0));
    }
}
