/*
 * Holds the result of a duty slip action as Gson reads it from the HttpStatus, FailureMessage,
 * SuccessMessage and IsSuccess keys.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DutySlipActionResponseModel {

    @SerializedName("HttpStatus")
    private int httpStatus;

    @SerializedName("FailureMessage")
    private String failureMessage;

    @SerializedName("SuccessMessage")
    private String successMessage;

    @SerializedName("IsSuccess")
    private boolean isSuccess;

    private final int DUTY_ACCEPT = 1, DUTY_REJECT = 2;

    /**
     * Has no SerializedName, so Gson fills it only from a key named dutyActionType; otherwise it
     * stays 0 until setDutyActionType is called.
     */
    private int dutyActionType;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public int getDutyActionType() {
        return dutyActionType;
    }

    public void setDutyActionType(int dutyActionType) {
        this.dutyActionType = dutyActionType;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
