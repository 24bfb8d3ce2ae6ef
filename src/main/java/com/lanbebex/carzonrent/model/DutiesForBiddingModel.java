/*
 * Holds the list of duties offered for bidding, filled by Gson from the message, is_enabled and
 * duties keys, and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same fields in the same order: message, then the enabled flag as one
 * byte, then the typed duty list, with each element flattened by DutyModel.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DutiesForBiddingModel implements Parcelable {

    @SerializedName("message")
    private String message;

    @SerializedName("is_enabled")
    private boolean isEnabled;

    @SerializedName("duties")
    private List<DutyModel> dutyList = new ArrayList<>();

    protected DutiesForBiddingModel(Parcel in) {
        message = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        isEnabled = in.readByte() != 0;
        // Fills the list made by the field initializer, which has already run before this
        // constructor body.
        in.readTypedList(dutyList, DutyModel.CREATOR);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show in this model and in
     * any later parcel.
     */
    public List<DutyModel> getDutyList() {
        return dutyList;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public static final Creator<DutiesForBiddingModel> CREATOR = new Creator<DutiesForBiddingModel>() {
        @Override
        public DutiesForBiddingModel createFromParcel(Parcel in) {
            return new DutiesForBiddingModel(in);
        }

        @Override
        public DutiesForBiddingModel[] newArray(int size) {
            return new DutiesForBiddingModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(message);
        parcel.writeByte((byte) (isEnabled ? 1 : 0));
        parcel.writeTypedList(dutyList);
    }
}
