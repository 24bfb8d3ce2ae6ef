/*
 * Holds a vendor's profile as Gson decodes it from JSON, with each @SerializedName key mapped onto
 * a private field, and carries it between Android components as a Parcelable. The class has no
 * setters and no public constructor. Values arrive either through Gson or through CREATOR, which
 * rebuilds an instance from a Parcel that writeToParcel wrote. Those two methods must handle the
 * same fifteen fields in the same order, and the getters then read the filled fields.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class VendorProfileDetail implements Parcelable {

    @SerializedName("CarVendorId")
    private int carVendorId;

    @SerializedName("CarVendorCityId")
    private int carVendorCityId;

    @SerializedName("CarVendorName")
    private String carVendorName;

    @SerializedName("VendorLoginPassword")
    private String vendorLoginPassword;

    @SerializedName("VendorLoginuserName")
    private String vendorLoginuserName;

    @SerializedName("CarVendorCityName")
    private String carVendorCityName;

    /**
     * The JSON key ends in 1 but the Java name does not, so renaming either side breaks the
     * mapping; if the key is missing, the field stays null.
     */
    @SerializedName("ContactPhone1")
    private String contactPhone;

    @SerializedName("RelationshipManagerName")
    private String relationshipManagerName;

    @SerializedName("RelationshipManagerPhone")
    private String relationshipManagerPhone;

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    @SerializedName("PreferredLanguage")
    private String preferredLanguage;

    public String getEmailId() {
        return emailId;
    }

    @SerializedName("EmailId")
    private String emailId;

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    @SerializedName("BankAccountNumber")
    private String bankAccountNumber;

    public String getIfscCode() {
        return ifscCode;
    }

    @SerializedName("IFSCCode")
    private String ifscCode;

    public String getPanNumber() {
        return panNumber;
    }

    @SerializedName("PANNo")
    private String panNumber;

    public String getCarVendorContactName() {
        return carVendorContactName;
    }

    @SerializedName("CarVendorContactName")
    private String carVendorContactName;

    /**
     * Reads back what writeToParcel wrote, strictly in sequence: the two ints first, then the
     * thirteen strings. A Parcel stores no field names, so adding or reordering a read here
     * without the same change in writeToParcel shifts every later value into the wrong field.
     */
    protected VendorProfileDetail(Parcel in) {
        carVendorId = in.readInt();
        carVendorCityId = in.readInt();
        carVendorName = in.readString();
        vendorLoginPassword = in.readString();
        vendorLoginuserName = in.readString();
        carVendorCityName = in.readString();
        contactPhone = in.readString();
        relationshipManagerName = in.readString();
        relationshipManagerPhone = in.readString();
        preferredLanguage = in.readString();
        emailId = in.readString();
        bankAccountNumber = in.readString();
        ifscCode = in.readString();
        panNumber = in.readString();
        carVendorContactName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(carVendorId);
        dest.writeInt(carVendorCityId);
        dest.writeString(carVendorName);
        dest.writeString(vendorLoginPassword);
        dest.writeString(vendorLoginuserName);
        dest.writeString(carVendorCityName);
        dest.writeString(contactPhone);
        dest.writeString(relationshipManagerName);
        dest.writeString(relationshipManagerPhone);
        dest.writeString(preferredLanguage);
        dest.writeString(emailId);
        dest.writeString(bankAccountNumber);
        dest.writeString(ifscCode);
        dest.writeString(panNumber);
        dest.writeString(carVendorContactName);
    }

    /**
     * Zero declares that the parcelled contents hold no file descriptors, which is true because
     * every field is an int or a String.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name when unparcelling; newArray only allocates
     * an array of nulls of the requested size.
     */
    public static final Creator<VendorProfileDetail> CREATOR = new Creator<VendorProfileDetail>() {
        @Override
        public VendorProfileDetail createFromParcel(Parcel in) {
            return new VendorProfileDetail(in);
        }

        @Override
        public VendorProfileDetail[] newArray(int size) {
            return new VendorProfileDetail[size];
        }
    };

    public String getCarVendorName() {
        return carVendorName;
    }

    public String getCarVendorCityName() {
        return carVendorCityName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getRelationshipManagerName() {
        return relationshipManagerName;
    }

    public String getRelationshipManagerPhone() {
        return relationshipManagerPhone;
    }

    /**
     * Builds the text by reflection over the instance's fields, so any field added later shows up
     * in the output without changes here.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
