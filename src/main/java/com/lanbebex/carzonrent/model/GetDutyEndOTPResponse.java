/*
 * Gson holder for a reply with BookingID, IsSuccess, Message and OTP keys. It has the same shape
 * as GetCurrentOTPResponse but is a separate type, so each call site is typed apart.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

public class GetDutyEndOTPResponse {

    @SerializedName("BookingID")
    private String BookingID;

    @SerializedName("IsSuccess")
    private boolean IsSuccess;

    @SerializedName("Message")
    private String Message;

    @SerializedName("OTP")
    private String OTP;

    public String getBookingID() {
        return BookingID;
    }

    public void setBookingID(String bookingID) {
        BookingID = bookingID;
    }

    /**
     * Reflects the IsSuccess key; it stays false when that key is absent, since a boolean field
     * defaults to false.
     */
    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setSuccess(boolean success) {
        IsSuccess = success;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getOTP() {
        return OTP;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }

}
