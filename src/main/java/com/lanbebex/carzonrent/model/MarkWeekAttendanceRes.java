/*
 * Response to the weekly attendance call, parsed from JSON by create and written back by serialize
 * with the same null-keeping Gson setup. Apart from IsSuccess, every field is a String, including
 * the cash amount and both YN flags, so callers compare or parse the text themselves.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class MarkWeekAttendanceRes implements Serializable {

    /**
     * Gson matches JSON keys to these field names exactly, case included. A key "isSuccess" would
     * not fill IsSuccess, and deallocationYN starts lowercase unlike the other fields.
     */
    private boolean IsSuccess;
    private String FailureMessage;
    private String SuccessMessage;
    private String HttpStatus;
    private String deallocationYN;
    private String CashYN;
    private String CashAmt;


    public String serialize() {
        Gson gson = new GsonBuilder().serializeNulls().create();

        return gson.toJson(this);
    }

    /**
     * Keys missing from the JSON leave fields at their defaults: null, or false for IsSuccess.
     * Malformed JSON makes Gson throw a JsonSyntaxException instead of returning an object.
     */
    public static MarkWeekAttendanceRes create(String jsonString) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(jsonString, MarkWeekAttendanceRes.class);
    }

    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setSuccess(boolean success) {
        IsSuccess = success;
    }

    public String getFailureMessage() {
        return FailureMessage;
    }

    public void setFailureMessage(String failureMessage) {
        FailureMessage = failureMessage;
    }

    public String getHttpStatus() {
        return HttpStatus;
    }

    public void setHttpStatus(String httpStatus) {
        HttpStatus = httpStatus;
    }

    public String getSuccessMessage() {
        return SuccessMessage;
    }

    public void setSuccessMessage(String successMessage) {
        SuccessMessage = successMessage;
    }

    public String getDeallocationYN() {
        return deallocationYN;
    }

    public void setDeallocationYN(String deallocationYN) {
        this.deallocationYN = deallocationYN;
    }



    public String getCashYN() {
        return CashYN;
    }

    public void setCashYN(String cashYN) {
        CashYN = cashYN;
    }

    public String getCashAmt() {
        return CashAmt;
    }

    public void setCashAmt(String cashAmt) {
        this.CashAmt = cashAmt;
    }
}
