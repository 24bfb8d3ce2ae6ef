/*
 * Holds a relationship manager record that Gson reads from JSON and that Android components pass
 * to one another as a Parcelable. A Parcel stores values without names, so the Parcel constructor
 * and writeToParcel must handle the same fields in the same order: two ints, then four strings. If
 * one side is reordered and the other is not, every later value shifts into the wrong field.
 * Android rebuilds single instances and arrays through CREATOR.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class RelationshipManager implements Parcelable {

    @SerializedName("Cityid")
    private int cityId;
    @SerializedName("RelationshipManagerId")
    private int relationshipManagerId;
    @SerializedName("CityName")
    private String cityName;
    @SerializedName("EmailId")
    private String emailId;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("RelationshipManagerName")
    private String relationshipManagerName;

    /**
     * Reads values in exactly the order writeToParcel wrote them, so a field added on one side
     * must be added at the same position on the other.
     */
    protected RelationshipManager(Parcel in) {
        cityId = in.readInt();
        relationshipManagerId = in.readInt();
        cityName = in.readString();
        emailId = in.readString();
        phone = in.readString();
        relationshipManagerName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the parcel layout: cityId, relationshipManagerId,
        // cityName, emailId, phone, relationshipManagerName.
        dest.writeInt(cityId);
        dest.writeInt(relationshipManagerId);
        dest.writeString(cityName);
        dest.writeString(emailId);
        dest.writeString(phone);
        dest.writeString(relationshipManagerName);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android finds this public static field by name when unparcelling; newArray only allocates an
     * empty typed array of the requested size.
     */
    public static final Creator<RelationshipManager> CREATOR = new Creator<RelationshipManager>() {
        @Override
        public RelationshipManager createFromParcel(Parcel in) {
            return new RelationshipManager(in);
        }

        @Override
        public RelationshipManager[] newArray(int size) {
            return new RelationshipManager[size];
        }
    };

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRelationshipManagerId() {
        return relationshipManagerId;
    }

    public String getRelationshipManagerName() {
        return relationshipManagerName;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(RelationshipManager.this);
    }
}
