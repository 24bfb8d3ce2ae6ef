/*
 * Receives a JSON reply holding deallocation and cash flags, a cash amount, two metre values and
 * success, failure, status and message fields, each mapped by its annotation. Primitive fields
 * keep their Java defaults when a key is absent, so a reply without IsSuccess reads as not
 * successful and missing amounts read as 0.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

public class CheckPassengerArrivedAllowedRes {
    /**
     * Key matching is case-sensitive, so this key must start with a lowercase d while the other
     * keys start with a capital.
     */
    @SerializedName("deallocationYN")
    private boolean deallocationYN;
    @SerializedName("CashYN")
    private boolean CashYN;
    @SerializedName("CashAmt")
    private int CashAmt;
    @SerializedName("PassengerArrivedInMeter")
    private int PassengerArrivedInMeter;

    public int getDistanceInMeters() {
        return DistanceInMeters;
    }

    public void setDistanceInMeters(int distanceInMeters) {
        DistanceInMeters = distanceInMeters;
    }

    /**
     * Declared after its accessors, which Java allows. Gson maps it from DistanceInMeters as an
     * int, so a fractional JSON value such as 12.5 makes parsing fail.
     */
    @SerializedName("DistanceInMeters")
    private int DistanceInMeters;
    @SerializedName("IsSuccess")
    private boolean IsSuccess;
    @SerializedName("FailureMessage")
    private String FailureMessage;
    /**
     * Kept as a string here, so a numeric JSON value arrives as its text.
     */
    @SerializedName("HttpStatus")
    private String HttpStatus;
    @SerializedName("SuccessMessage")
    private String SuccessMessage;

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


    public boolean isDeallocationYN() {
        return deallocationYN;
    }

    public void setDeallocationYN(boolean deallocationYN) {
        this.deallocationYN = deallocationYN;
    }

    public boolean isCashYN() {
        return CashYN;
    }

    public void setCashYN(boolean cashYN) {
        this.CashYN = cashYN;
    }

    public void setCashAmt(int cashAmt) {
        this.CashAmt = cashAmt;
    }

    public int getCashAmt() {
        return CashAmt;
    }

    public int getPassengerArrivedInMeter() {
        return PassengerArrivedInMeter;
    }

    public void setPassengerArrivedInMeter(int meter) {
        PassengerArrivedInMeter = meter;
    }

}
