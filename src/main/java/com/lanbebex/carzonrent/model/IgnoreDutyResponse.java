/*
 * Gson target for a reply with IsSuccess and FailureMessage; fields missing from the JSON keep
 * false and null.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class IgnoreDutyResponse {

    @SerializedName("IsSuccess")
    @Expose
    private boolean isSuccess;

    @SerializedName("FailureMessage")
    @Expose
    private String failureMessage;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
