/*
 * Request holding a booking id and an amount, both as strings, so the amount's format, such as
 * "250.00" or "250", is whatever the caller sets.
 */
package com.lanbebex.carzonrent.model;

public class UpdateCashPendingPaymentRequest {
    private String BookingId;
    private String Amount;

    public String getBookingId() {
        return BookingId;
    }

    public void setBookingId(String bookingId) {
        BookingId = bookingId;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }
}
