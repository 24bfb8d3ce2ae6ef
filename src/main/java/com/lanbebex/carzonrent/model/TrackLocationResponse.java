/*
 * Holds a tracked vehicle's last latitude and longitude, its total distance and a success flag,
 * with the coordinates and distance kept as strings.
 */
package com.lanbebex.carzonrent.model;

public class TrackLocationResponse {
    /**
     * Because these values are strings, callers must parse them before doing any arithmetic, and a
     * null or non-numeric value fails at that point.
     */
    private String lastlat;
    private String lastlon;
    private String totalDistance;
    private boolean success;

    public String getLastlat() {
        return lastlat;
    }

    public void setLastlat(String lastlat) {
        this.lastlat = lastlat;
    }

    public String getLastlon() {
        return lastlon;
    }

    public void setLastlon(String lastlon) {
        this.lastlon = lastlon;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
