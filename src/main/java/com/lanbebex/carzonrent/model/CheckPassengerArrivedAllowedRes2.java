/*
 * Holds the same kind of reply as CheckPassengerArrivedAllowedRes, plus a
 * PassengerEnableForValidation flag, with the distance held as a BigDecimal. It has no
 * SerializedName annotations, so serialize and create map JSON keys to the field names exactly as
 * declared, case included. Both build a Gson with serializeNulls, so serialize writes null strings
 * and a null distance as explicit nulls, and create reads them back as null.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.math.BigDecimal;

public class CheckPassengerArrivedAllowedRes2 implements Serializable {

    private boolean deallocationYN;
    private boolean CashYN;
    private int CashAmt;
    private int PassengerArrivedInMeter;

    public BigDecimal getDistanceInMeters() {
        return DistanceInMeters;
    }

    public void setDistanceInMeters(BigDecimal distanceInMeters) {
        DistanceInMeters = distanceInMeters;
    }

    /**
     * BigDecimal keeps a decimal distance such as 12.75 exactly. It stays null when the key is
     * absent, unlike the int fields, which fall back to 0.
     */
    private BigDecimal DistanceInMeters;
    private boolean IsSuccess;
    /**
     * Read from the key PassengerEnableForValidation; it is false when the key is missing.
     */
    private boolean PassengerEnableForValidation;
    private String FailureMessage;

    public String getHttpStatus() {
        return HttpStatus;
    }

    public void setHttpStatus(String httpStatus) {
        HttpStatus = httpStatus;
    }

    private String HttpStatus;
    private String SuccessMessage;

    public String serialize() {
        GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls();
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }

    /**
     * Gson returns null rather than an instance for a null or empty input, so a caller must check
     * the result before calling getters.
     */
    public static CheckPassengerArrivedAllowedRes2 create(String response) {
        GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls();
        Gson gson = gsonBuilder.create();
        return gson.fromJson(response, CheckPassengerArrivedAllowedRes2.class);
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

    public boolean isPassengerEnableForValidation() {
        return PassengerEnableForValidation;

    }

    public void setPassengerEnableForValidation(boolean passengerEnableForValidation) {
        PassengerEnableForValidation = passengerEnableForValidation;
    }
}
