/*
 * Holds one goal's achievement text, description, target, status and achieved flag as Gson decodes
 * them, and implements Parcelable so it can be passed between Android components. writeToParcel
 * writes the four strings and then one flag byte. The private constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class GoalProgress implements Parcelable {

    @SerializedName("GoalAchievement")
    private String goalAchievement;

    @SerializedName("GoalDesc")
    private String goalDesc;

    @SerializedName("GoalTarget")
    private String goalTarget;

    @SerializedName("GoalAchievementStatus")
    private String goalAchievementStatus;

    @SerializedName("IsAchieved")
    private boolean isAchieved;

    /**
     * Private, so other classes cannot call it directly; CREATOR calls it. The read order must
     * match writeToParcel field for field.
     */
    private GoalProgress(Parcel in) {
        goalAchievement = in.readString();
        goalDesc = in.readString();
        goalTarget = in.readString();
        goalAchievementStatus = in.readString();
        // A nonzero byte decodes as true; writeToParcel writes 1 or 0.
        isAchieved = in.readByte() != 0;
    }

    public String getGoalAchievement() {
        return goalAchievement;
    }

    public String getGoalDesc() {
        return goalDesc;
    }

    public String getGoalTarget() {
        return goalTarget;
    }

    public String getGoalAchievementStatus() {
        return goalAchievementStatus;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goalAchievement);
        dest.writeString(goalDesc);
        dest.writeString(goalTarget);
        dest.writeString(goalAchievementStatus);
        dest.writeByte((byte) (isAchieved ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild GoalProgress objects and arrays from a Parcel.
     */
    public static final Creator<GoalProgress> CREATOR = new Creator<GoalProgress>() {
        @Override
        public GoalProgress createFromParcel(Parcel in) {
            return new GoalProgress(in);
        }

        @Override
        public GoalProgress[] newArray(int size) {
            return new GoalProgress[size];
        }
    };
}
