/*
 * Event carrying one string of accepted-duty data, set at construction and only readable
 * afterwards.
 */
package com.lanbebex.carzonrent.event;

public class VehicleQualityEvent {

    private String acceptedDutyData;


    public VehicleQualityEvent(String acceptedDutyData) {
        this.acceptedDutyData = acceptedDutyData;
    }


    public String getAcceptedDutyData() {
        return acceptedDutyData;
    }
}
