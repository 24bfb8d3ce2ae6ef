/*
 * Holds a city id, a name and an array of RelationshipManager objects, filled by Gson from the
 * annotated keys and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor, reached through CREATOR, handle the id, the name and the array in that
 * order.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CityInfo implements Parcelable {

    @SerializedName("Cityid")
    private int Cityid;

    @SerializedName("CityName")
    private String CityName;

    @SerializedName("RelationshipManagers")
    private RelationshipManager[] relationshipManagers;

    private CityInfo(Parcel in) {
        Cityid = in.readInt();
        CityName = in.readString();
        // createTypedArray pairs with writeTypedArray below and rebuilds each element through
        // RelationshipManager.CREATOR. A null array is written as a length of -1 and comes back as
        // null.
        relationshipManagers = in.createTypedArray(RelationshipManager.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Cityid);
        dest.writeString(CityName);
        dest.writeTypedArray(relationshipManagers, 0);
    }

    public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel in) {
            return new CityInfo(in);
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };

    public int getCityid() {
        return Cityid;
    }

    public String getCityName() {
        return CityName;
    }

    public RelationshipManager[] getRelationshipManagers() {
        return relationshipManagers;
    }

    @SerializedName("Lat")
    private Double lat;
    @SerializedName("Lon")
    private Double lon;




    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
