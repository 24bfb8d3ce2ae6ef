/*
 * Groups the questions shown on one named survey screen, together with whether the survey on that
 * screen must be completed. Gson fills it from JSON, and as a Parcelable it carries its whole list
 * of questions, each parceled through the question class's CREATOR. The parcel holds the name,
 * then the list, then the flag.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class VehicleQualityCheckScreenModel implements Parcelable {

    @SerializedName("ScreenName")
    private String screenName;
    /**
     * The capitalised field name does not matter to Gson, which reads the key given in the
     * annotation.
     */
    @SerializedName("IsSurveyMandatory")
    private boolean IsSurveyMandatory;

    public boolean getIsSurveyMandatory() {
        return IsSurveyMandatory;
    }

    public void setIsSurveyMandatory(boolean isSurveyMandatory) {
        IsSurveyMandatory = isSurveyMandatory;
    }

    @SerializedName("Questions")
    private List<VehicleQualityCheckQueModel> questions = new ArrayList<>();

    protected VehicleQualityCheckScreenModel(Parcel in) {
        screenName = in.readString();
        // readTypedList adds into the list passed to it, turning each entry back into a question
        // through its CREATOR.
        in.readTypedList(questions, VehicleQualityCheckQueModel.CREATOR);
        IsSurveyMandatory = in.readByte() != 0;
    }

    public static final Creator<VehicleQualityCheckScreenModel> CREATOR = new Creator<VehicleQualityCheckScreenModel>() {
        @Override
        public VehicleQualityCheckScreenModel createFromParcel(Parcel in) {
            return new VehicleQualityCheckScreenModel(in);
        }

        @Override
        public VehicleQualityCheckScreenModel[] newArray(int size) {
            return new VehicleQualityCheckScreenModel[size];
        }
    };

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public List<VehicleQualityCheckQueModel> getQuestions() {
        return questions;
    }

    public void setQuestions(List<VehicleQualityCheckQueModel> questions) {
        this.questions = questions;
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
        dest.writeString(screenName);
        dest.writeTypedList(questions);
        // The mandatory flag goes last, after the list, and the constructor reads it in that same
        // place.
        dest.writeByte((byte) (IsSurveyMandatory ? 1 : 0));
    }

}
