/*
 * Holds one month's progress summary with its per-goal entries, read from JSON through the
 * @SerializedName keys and passed between Android components as a Parcelable. The private Parcel
 * constructor is reachable only through CREATOR. It reads the five fields in exactly the order
 * that writeToParcel writes them.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class MonthlyProgress implements Parcelable {

    public static final Creator<MonthlyProgress> CREATOR = new Creator<MonthlyProgress>() {
        @Override
        public MonthlyProgress createFromParcel(Parcel source) {
            return new MonthlyProgress(source);
        }

        @Override
        public MonthlyProgress[] newArray(int size) {
            return new MonthlyProgress[size];
        }
    };


    @SerializedName("Month")
    private String month;

    @SerializedName("ProgressDesc")
    private String progressDesc;

    @SerializedName("IsAchieved")
    private boolean isAchieved;

    @SerializedName("ShowAchievement")
    private boolean showAchievement;

    @SerializedName("GoalProgress")
    private GoalProgress[] goalProgress;

    private MonthlyProgress(Parcel in) {
        this.month = in.readString();
        this.progressDesc = in.readString();
        // Each boolean travels as a byte. true is written as 1, and any nonzero byte reads back as
        // true.
        this.isAchieved = in.readByte() != 0;
        this.showAchievement = in.readByte() != 0;
        // Rebuilt element by element through GoalProgress.CREATOR; a null array written by
        // writeTypedArray comes back as null.
        this.goalProgress = in.createTypedArray(GoalProgress.CREATOR);
    }

    public String getMonth() {
        return month;
    }


    public GoalProgress[] getGoalProgress() {
        return goalProgress;
    }

    public boolean isShowAchievement() {
        return showAchievement;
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
        dest.writeString(this.month);
        dest.writeString(this.progressDesc);
        dest.writeByte(this.isAchieved ? (byte)1 : (byte)0);
        dest.writeByte(this.showAchievement ? (byte)1 : (byte)0);
        // The caller's flags are passed on to each GoalProgress element's own writeToParcel.
        dest.writeTypedArray(this.goalProgress, flags);
    }
}
