/*
 * Builds and parses a JSON body holding latitude, longitude and booking id as strings. serialize
 * and create each build a Gson with serializeNulls, so unset fields are written as explicit null.
 * Since no names are annotated, the JSON keys are the field names Lat, Lon and BookingID exactly.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class CheckPassengerArrivedAllowedReq implements Serializable {
    private String Lat;
    private String Lon;
    private String BookingID;

    public String serialize() {
        GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls();
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }

    public static CheckPassengerArrivedAllowedReq create(String response) {
        GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls();
        Gson gson = gsonBuilder.create();
        return gson.fromJson(response, CheckPassengerArrivedAllowedReq.class);
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getLon() {
        return Lon;
    }

    public void setLon(String lon) {
        Lon = lon;
    }

    public String getBookingID() {
        return BookingID;
    }

    public void setBookingID(String bookingID) {
        BookingID = bookingID;
    }
}
