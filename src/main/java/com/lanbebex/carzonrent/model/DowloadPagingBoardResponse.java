/*
 * Holds a JSON reply with a success flag, a message, a URL and a booking id, each mapped from its
 * annotated key. A reply without IsSuccess reads as false, and absent string keys stay null.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

public class DowloadPagingBoardResponse {
    @SerializedName("IsSuccess")
    private boolean isSuccess;
    @SerializedName("Message")
    private String Message;
    /**
     * Gson fills this from the key URL, matched case-sensitively.
     */
    @SerializedName("URL")
    private String URL;
    @SerializedName("BookingID")
    private String BookingID;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getBookingID() {
        return BookingID;
    }

    public void setBookingID(String bookingID) {
        BookingID = bookingID;
    }
}
