/*
 * Chauffeur or vendor profile kept as an ORMLite row and passed between Android components as a
 * Parcelable. It holds vendor and chauffeur ids, names, email, mobile number, vendor name,
 * preferred language, city and a vendor flag. First name, last name, mobile number and city are
 * NOT NULL columns, so they must be set before the row is inserted. The Parcel constructor reads
 * the eleven fields in the order writeToParcel writes them, with the flag sent as a byte.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "on_board_profile")
public class OnBoardProfile implements Parcelable{

    /**
     * No-argument constructor that ORMLite uses to create instances when reading rows. The private
     * Parcel constructor is reached only through CREATOR.
     */
    public OnBoardProfile() {

    }

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;
    /**
     * vendorId and vendorChauffeurId are int columns, so a missing id reads back as 0 rather than
     * null.
     */
    @DatabaseField
    private int vendorId;
    @DatabaseField
    private int vendorChauffeurId;

    /**
     * canBeNull=false makes an insert fail when firstName is null. The same holds for lastName,
     * mobileNumber and city.
     */
    @DatabaseField(canBeNull = false)
    private String firstName;
    @DatabaseField(canBeNull = false)
    private String lastName;
    @DatabaseField
    private String emailID;
    @DatabaseField(canBeNull = false)
    private String mobileNumber;
    @DatabaseField
    private String vendorName;
    @DatabaseField
    private String preferredLanguage;
    @DatabaseField(canBeNull = false)
    private String city;

    /**
     * Within this class, only ORMLite loading a row or the Parcel constructor assigns this flag; a
     * new instance starts as false.
     */
    @DatabaseField
    private boolean isVendor;

    public static final Creator<OnBoardProfile> CREATOR = new Creator<OnBoardProfile>() {
        @Override
        public OnBoardProfile createFromParcel(Parcel source) {
            return new OnBoardProfile(source);
        }

        @Override
        public OnBoardProfile[] newArray(int size) {
            return new OnBoardProfile[size];
        }
    };

    private OnBoardProfile(Parcel in) {
        this.id = in.readInt();
        this.vendorId = in.readInt();
        this.vendorChauffeurId = in.readInt();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.emailID = in.readString();
        this.mobileNumber = in.readString();
        this.vendorName = in.readString();
        this.preferredLanguage = in.readString();
        this.city = in.readString();
        // Any nonzero byte reads as true, matching the 1 that writeToParcel writes for true.
        this.isVendor = in.readByte() != 0;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isVendor() {
        return isVendor;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getVendorChauffeurId() {
        return vendorChauffeurId;
    }

    public void setVendorChauffeurId(int vendorChauffeurId) {
        this.vendorChauffeurId = vendorChauffeurId;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        // A null language falls back to "English", so setPreferredLanguage(null) stores "English".
        // The Parcel constructor and ORMLite bypass this setter and can leave the field null.
        if(preferredLanguage == null){
            this.preferredLanguage = "English";
        } else {
            this.preferredLanguage = preferredLanguage;
        }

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
        // The write order must match the Parcel constructor: three ints, seven strings, then one
        // byte. A new field has to go in at the same position in both methods.
        dest.writeInt(this.id);
        dest.writeInt(this.vendorId);
        dest.writeInt(this.vendorChauffeurId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.emailID);
        dest.writeString(this.mobileNumber);
        dest.writeString(this.vendorName);
        dest.writeString(this.preferredLanguage);
        dest.writeString(this.city);
        dest.writeByte(this.isVendor ? (byte) 1 : (byte) 0);
    }
}
