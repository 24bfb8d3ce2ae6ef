/*
 * Holds a JSON reply with a success flag, an int HTTP status, a failure message and a nested
 * object whose BillingDetails string is exposed through getBillingDetails.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DriverEndResponseModel {

    @SerializedName("IsSuccess")
    private boolean isSuccess;
    @SerializedName("HttpStatus")
    private int httpStatus;
    @SerializedName("FailureMessage")
    private String failureMessage;
    @SerializedName("DriverEndResponse")
    private DriverEnd driverEnd;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    /**
     * Reads through the nested object, so it throws NullPointerException when the reply had no
     * DriverEndResponse key.
     */
    public String getBillingDetails() {
        return driverEnd.getBillingDetails();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Mapped from the DriverEndResponse object; only its BillingDetails key is read.
     */
    class DriverEnd {
        @SerializedName("BillingDetails")
        private String billingDetails;
        String getBillingDetails() {
            return billingDetails;
        }

    }
}
