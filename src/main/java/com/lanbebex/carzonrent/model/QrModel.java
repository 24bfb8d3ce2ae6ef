/*
 * Gson model for a QR reply, carrying a booking id, a status flag, the raw QR text, a transaction
 * number and a message.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class QrModel {

    /**
     * bookingID has a setter but no getter, so here it is reached only by Gson and toString.
     */
    @SerializedName("BookingID")
    @Expose
    private String bookingID;

    /**
     * The JSON key is lowercase status, unlike BookingID and RawQR.
     */
    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("RawQR")
    @Expose
    private String rawQR;

    @SerializedName("TransactionNo")
    @Expose
    private String transactionNo;

    @SerializedName("msg")
    @Expose
    private String msg;

    public void setBookingID(String bookingID) {
        this.bookingID = bookingID;
    }

    public boolean isStatus() {
        return status;
    }

    public String getRawQR() {
        return rawQR;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
