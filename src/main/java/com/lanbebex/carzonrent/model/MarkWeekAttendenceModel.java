/*
 * Plain in-memory holder pairing a marked date string with a true/false status; it has no JSON,
 * Parcel or database hooks.
 */
package com.lanbebex.carzonrent.model;

public class MarkWeekAttendenceModel {

    private String markedDate;
    private boolean status;

    public String getMarkedDate() {
        return markedDate;
    }

    public void setMarkedDate(String markedDate) {
        this.markedDate = markedDate;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
