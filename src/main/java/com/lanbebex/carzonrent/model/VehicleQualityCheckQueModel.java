/*
 * Describes one question in a vehicle quality check survey: its text, type, hint, answer choices,
 * whether it must be answered, and the answer and time once filled in. Gson fills it from JSON
 * keys, and Parcelable carries it, answer included, between Android components. The parcel layout
 * follows the order in writeToParcel rather than the field order, and the Parcel constructor
 * mirrors that order. isQuestionAlreadyAttempted checks the filled answer to tell whether the
 * question has been answered.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class VehicleQualityCheckQueModel implements Parcelable {

    @SerializedName("QuestionId")
    private int questionId;
    @SerializedName("QuestionText")
    private String questionText;
    @SerializedName("QuestionType")
    private int questionType;
    @SerializedName("AnswerHint")
    private String answerHint;
    /**
     * A boxed Boolean, so it stays null when the JSON omits IsMandatory, and callers of
     * isMandatory() must handle null before unboxing.
     */
    @SerializedName("IsMandatory")
    private Boolean isMandatory;
    @SerializedName("FilledAnswer")
    private String filledAnswer;
    @SerializedName("FilledDateTime")
    private String filledDateTime;
    @SerializedName("ScreenName")
    private String screenName;
    @SerializedName("SurveyId")
    private int surveyId;
    @SerializedName("isSelfieYN")
    private boolean isSelfie;
    /**
     * An array of strings taken as-is from the JSON AnswerChoices array; it stays null when the
     * key is missing.
     */
    @SerializedName("AnswerChoices")
    private String[] answerChoices;

    /**
     * The array of choices is read straight after the hint and before the mandatory flag, matching
     * writeToParcel rather than the field declarations; the two methods must change together.
     */
    protected VehicleQualityCheckQueModel(Parcel in) {
        questionId = in.readInt();
        questionText = in.readString();
        questionType = in.readInt();
        answerHint = in.readString();
        // createStringArray returns null when a null array was written, so a question without
        // choices keeps a null array after the round trip.
        answerChoices = in.createStringArray();
        // A mandatory flag that was null before parceling comes back as false, because
        // writeToParcel writes 0 for null; after one round trip the value is never null.
        isMandatory = in.readByte() != 0;
        filledAnswer = in.readString();
        filledDateTime = in.readString();
        screenName = in.readString();
        surveyId = in.readInt();
        isSelfie = in.readByte() != 0;
    }

    public static final Creator<VehicleQualityCheckQueModel> CREATOR = new Creator<VehicleQualityCheckQueModel>() {
        @Override
        public VehicleQualityCheckQueModel createFromParcel(Parcel in) {
            return new VehicleQualityCheckQueModel(in);
        }

        @Override
        public VehicleQualityCheckQueModel[] newArray(int size) {
            return new VehicleQualityCheckQueModel[size];
        }
    };

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getAnswerHint() {
        return answerHint;
    }

    public void setAnswerHint(String answerHint) {
        this.answerHint = answerHint;
    }

    public String[] getAnswerChoices() {
        return answerChoices;
    }

    public void setAnswerChoices(String[] answerChoices) {
        this.answerChoices = answerChoices;
    }

    public Boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(Boolean mandatory) {
        isMandatory = mandatory;
    }

    public boolean isSelfie() {
        return isSelfie;
    }

    public void setSelfie(boolean selfie) {
        isSelfie = selfie;
    }

    public String getFilledAnswer() {
        return filledAnswer;
    }

    public void setFilledAnswer(String filledAnswer) {
        this.filledAnswer = filledAnswer;
    }

    public String getFilledDateTime() {
        return filledDateTime;
    }

    public void setFilledDateTime(String filledDateTime) {
        this.filledDateTime = filledDateTime;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    /**
     * Counts as answered only for a non-null answer that still has characters after trimming:
     * null, "" and "   " give false, while " ok " gives true.
     */
    public boolean isQuestionAlreadyAttempted() {
        return filledAnswer != null && !filledAnswer.trim().isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(questionId);
        dest.writeString(questionText);
        dest.writeInt(questionType);
        dest.writeString(answerHint);
        dest.writeStringArray(answerChoices);
        // Boolean.TRUE.equals handles null without unboxing, so a null flag writes 0 instead of
        // throwing a NullPointerException.
        dest.writeByte((byte) (Boolean.TRUE.equals(isMandatory) ? 1 : 0));
        dest.writeString(filledAnswer);
        dest.writeString(filledDateTime);
        dest.writeString(screenName);
        dest.writeInt(surveyId);
        dest.writeByte((byte) (isSelfie ? 1 : 0));

    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
