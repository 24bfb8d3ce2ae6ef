/*
 * Reply to a cash pending-payment update, holding a booking id, a success flag and a message;
 * isSuccess reads IsSuccess, which stays false until the response or setSuccess sets it.
 */
package com.lanbebex.carzonrent.model;

public class UpdateCashPendingPaymentResponse {
    private String BookingID;
    private boolean IsSuccess;
    private String Message;

    public String getBookingID() {
        return BookingID;
    }

    public void setBookingID(String bookingID) {
        BookingID = bookingID;
    }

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
}
