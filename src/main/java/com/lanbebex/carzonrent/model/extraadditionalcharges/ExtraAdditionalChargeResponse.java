/*
 * Models a reply that splits duties into today and tomorrow, giving each side an untyped list, a
 * count, an enabled flag and a message. Alongside these it holds a typed list of accepted duties
 * and a nested DRMAlertStatus. Gson binds every field by its @SerializedName key, so the mix of
 * snake_case and PascalCase keys must match the server exactly. The fields are declared after
 * their accessors, but Gson ignores declaration order, so this layout does not affect decoding.
 */
package com.lanbebex.carzonrent.model.extraadditionalcharges;

import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExtraAdditionalChargeResponse {

    /**
     * Gson fills a List<Object> with no target element type, so each JSON object becomes a map of
     * its keys and each number becomes a Double; reading duties out of it needs casts.
     */
    @SerializedName("today")
    @Expose
    private List<Object> today = null;

    public List<Object> getToday() {
        return today;
    }

    public void setToday(List<Object> today) {
        this.today = today;
    }

    public List<Object> getTomorrow() {
        return tomorrow;
    }

    public void setTomorrow(List<Object> tomorrow) {
        this.tomorrow = tomorrow;
    }

    /**
     * Returns the boxed count as decoded; when today_duty_count is absent this is null, and
     * assigning it to an int throws NullPointerException.
     */
    public Integer getTodayDutyCount() {
        return todayDutyCount;
    }

    public void setTodayDutyCount(Integer todayDutyCount) {
        this.todayDutyCount = todayDutyCount;
    }

    public Integer getTomorrowDutyCount() {
        return tomorrowDutyCount;
    }

    public void setTomorrowDutyCount(Integer tomorrowDutyCount) {
        this.tomorrowDutyCount = tomorrowDutyCount;
    }

    public Boolean getIsTodayEnabled() {
        return isTodayEnabled;
    }

    public void setIsTodayEnabled(Boolean isTodayEnabled) {
        this.isTodayEnabled = isTodayEnabled;
    }

    public String getTodayMessage() {
        return todayMessage;
    }

    public void setTodayMessage(String todayMessage) {
        this.todayMessage = todayMessage;
    }

    public Boolean getIsTomorrowEnabled() {
        return isTomorrowEnabled;
    }

    public void setIsTomorrowEnabled(Boolean isTomorrowEnabled) {
        this.isTomorrowEnabled = isTomorrowEnabled;
    }

    public String getTomorrowMessage() {
        return tomorrowMessage;
    }

    public void setTomorrowMessage(String tomorrowMessage) {
        this.tomorrowMessage = tomorrowMessage;
    }

    /**
     * Unlike today and tomorrow, this list is typed, so Gson decodes each element into
     * AcceptedDuty; it stays null if the key is missing.
     */
    public List<AcceptedDuty> getAcceptedDutyList() {
        return acceptedDutyList;
    }

    public void setAcceptedDutyList(List<AcceptedDuty> acceptedDutyList) {
        this.acceptedDutyList = acceptedDutyList;
    }

    public Object getProcessingComments() {
        return processingComments;
    }

    public void setProcessingComments(Object processingComments) {
        this.processingComments = processingComments;
    }

    public Object getUpcomingBlockReason() {
        return upcomingBlockReason;
    }

    public void setUpcomingBlockReason(Object upcomingBlockReason) {
        this.upcomingBlockReason = upcomingBlockReason;
    }

    public DRMAlertStatus getDRMAlertStatus() {
        return dRMAlertStatus;
    }

    public void setDRMAlertStatus(DRMAlertStatus dRMAlertStatus) {
        this.dRMAlertStatus = dRMAlertStatus;
    }

    @SerializedName("tomorrow")
    @Expose
    private List<Object> tomorrow = null;

    @SerializedName("today_duty_count")
    @Expose
    private Integer todayDutyCount;

    @SerializedName("tomorrow_duty_count")
    @Expose
    private Integer tomorrowDutyCount;

    @SerializedName("is_today_enabled")
    @Expose
    private Boolean isTodayEnabled;

    @SerializedName("today_message")
    @Expose
    private String todayMessage;

    @SerializedName("is_tomorrow_enabled")
    @Expose
    private Boolean isTomorrowEnabled;

    @SerializedName("tomorrow_message")
    @Expose
    private String tomorrowMessage;

    @SerializedName("acceptedDutyList")
    @Expose
    private List<AcceptedDuty> acceptedDutyList = null;

    @SerializedName("ProcessingComments")
    @Expose
    private Object processingComments;

    @SerializedName("UpcomingBlockReason")
    @Expose
    private Object upcomingBlockReason;

    /**
     * The DRMAlertStatus key maps to a nested JSON object, which Gson decodes field by field into
     * the DRMAlertStatus class.
     */
    @SerializedName("DRMAlertStatus")
    @Expose
    private DRMAlertStatus dRMAlertStatus;

}
