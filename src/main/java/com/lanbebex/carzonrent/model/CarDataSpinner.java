/*
 * Immutable holder of one car's device id, status, model, eligibility flag and car id, all set
 * once by the constructor and read through getters.
 */
package com.lanbebex.carzonrent.model;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CarDataSpinner {

    private String deviceId;
    private String status;
    private String model;
    private boolean eligible;
    private String carID;

    /**
     * Arguments come in field order with carID last; deviceId, status, model and carID are all
     * strings, so a swapped pair still compiles.
     */
    public CarDataSpinner(String deviceId, String status, String model, boolean eligible, String carID) {
        this.deviceId = deviceId;
        this.status = status;
        this.model = model;
        this.eligible = eligible;
        this.carID = carID;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getStatus() {
        return status;
    }

    public String getModel() {
        return model;
    }

    public boolean isEligible() {
        return eligible;
    }

    public String getCarID() {
        return carID;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
