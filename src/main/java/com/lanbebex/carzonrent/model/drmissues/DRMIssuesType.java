/*
 * Wraps the server reply that lists complaint types: the status fields describe the call, and
 * AllComplaintTypes holds the types, each with its own subtypes. Gson fills every field by its
 * @SerializedName key; @Expose has an effect only if the Gson instance is built to require it.
 */
package com.lanbebex.carzonrent.model.drmissues;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DRMIssuesType {

    @SerializedName("HttpStatus")
    @Expose
    private Integer httpStatus;
    /**
     * Typed as Object, so Gson yields whatever JSON shape arrives: a String, a Double for a
     * number, a map for an object, or null.
     */
    @SerializedName("SuccessMessage")
    @Expose
    private Object successMessage;
    /**
     * A Boolean, so getIsSuccess returns null when the key is absent, and unboxing that null into
     * a boolean throws NullPointerException.
     */
    @SerializedName("IsSuccess")
    @Expose
    private Boolean isSuccess;
    @SerializedName("FailureMessage")
    @Expose
    private Object failureMessage;
    @SerializedName("AllComplaintTypes")
    @Expose
    private ArrayList<AllCompaintTypes> allComplaintTypes = null;

    public ArrayList<AllCompaintTypes> getAllComplaintTypes() {
        return allComplaintTypes;
    }

    public void setAllComplaintTypes(ArrayList<AllCompaintTypes> allComplaintTypes) {
        this.allComplaintTypes = allComplaintTypes;
    }

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(Boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public Object getFailureMessage() {
        return failureMessage;
    }

    public void setFailureMessage(Object failureMessage) {
        this.failureMessage = failureMessage;
    }

    public Integer getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(Integer httpStatus) {
        this.httpStatus = httpStatus;
    }

    public Object getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(Object successMessage) {
        this.successMessage = successMessage;
    }

}
