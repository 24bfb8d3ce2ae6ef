/*
 * Describes one incentive scheme for a registration number: name, description, an
 * IsQuartYearlyTargetPresent flag with a quarter string, an achieved flag and its description, and
 * an array of MonthlyProgress entries. Gson fills it from the JSON keys shown, and it is
 * Parcelable. writeToParcel and the protected constructor share one field order, with the nested
 * array last. That array is written through writeTypedArray and rebuilt through
 * MonthlyProgress.CREATOR.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class IncentiveScheme implements Parcelable {

    /**
     * Bound to the RegnNo key. This is the only field with a setter.
     */
    @SerializedName("RegnNo")
    private String registrationNumber;

    @SerializedName("SchemeName")
    private String schemeName;

    @SerializedName("SchemeDesc")
    private String schemeDesc;

    @SerializedName("IsQuartYearlyTargetPresent")
    private boolean isQuartYearlyTargetPresent;

    @SerializedName("Quarter")
    private String quarter;

    @SerializedName("IsAchieved")
    private boolean isAchieved;

    @SerializedName("AchievementDesc")
    private String achievementDesc;

    @SerializedName("MonthlyProgress")
    private MonthlyProgress[] monthlyProgress;

    protected IncentiveScheme(Parcel in) {
        registrationNumber = in.readString();
        schemeName = in.readString();
        schemeDesc = in.readString();
        // Booleans are read as bytes at their exact write positions, each between the strings
        // around them.
        isQuartYearlyTargetPresent = in.readByte() != 0;
        quarter = in.readString();
        isAchieved = in.readByte() != 0;
        achievementDesc = in.readString();
        // Each element is rebuilt with MonthlyProgress.CREATOR, so MonthlyProgress must stay
        // Parcelable with its own matching order. A null array written by writeTypedArray comes
        // back as null.
        monthlyProgress = in.createTypedArray(MonthlyProgress.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(registrationNumber);
        dest.writeString(schemeName);
        dest.writeString(schemeDesc);
        dest.writeByte((byte) (isQuartYearlyTargetPresent ? 1 : 0));
        dest.writeString(quarter);
        dest.writeByte((byte) (isAchieved ? 1 : 0));
        dest.writeString(achievementDesc);
        // The flags argument is passed on to each element's writeToParcel.
        dest.writeTypedArray(monthlyProgress, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IncentiveScheme> CREATOR = new Creator<IncentiveScheme>() {
        @Override
        public IncentiveScheme createFromParcel(Parcel in) {
            return new IncentiveScheme(in);
        }

        @Override
        public IncentiveScheme[] newArray(int size) {
            return new IncentiveScheme[size];
        }
    };

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public boolean isQuartYearlyTargetPresent() {
        return isQuartYearlyTargetPresent;
    }

    public String getQuarter() {
        return quarter;
    }

    /**
     * Returns the stored array itself, so changes to its elements affect this scheme.
     */
    public MonthlyProgress[] getMonthlyProgress() {
        return monthlyProgress;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
