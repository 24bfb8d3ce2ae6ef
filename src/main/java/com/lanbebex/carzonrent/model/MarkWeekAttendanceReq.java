/*
 * Request body that marks a car's weekly attendance: a car id, a status and a list of dates, each
 * flagged available or not. serialize turns it into JSON with Gson, using the field names as keys
 * because none carry @SerializedName.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class MarkWeekAttendanceReq implements Serializable {

    private String CarId;
    private String CarStatus;
    private ArrayList<AttendanceDateList> DateList;


    public String serialize() {
        // serializeNulls makes unset fields appear as JSON null instead of being dropped, so a
        // request with no DateList still sends "DateList": null.
        Gson gson = new GsonBuilder().serializeNulls().create();

        return gson.toJson(this);
    }

    public static CheckPassengerArrivedAllowedReq create(String jsonString) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(jsonString, CheckPassengerArrivedAllowedReq.class);
    }


    public String getCarId() {
        return CarId;
    }

    public void setCarId(String carId) {
        CarId = carId;
    }

    public String getCarStatus() {
        return CarStatus;
    }

    public void setCarStatus(String carStatus) {
        CarStatus = carStatus;
    }

    public ArrayList<AttendanceDateList> getDateList() {
        return DateList;
    }

    public void setDateList(ArrayList<AttendanceDateList> dateList) {
        DateList = dateList;
    }





    /**
     * One day in the request. AvailableYN is a plain boolean, so it serializes as true or false
     * and stays false when never set.
     */
    public static class AttendanceDateList {
        private String AttendanceDate;
        private boolean AvailableYN;
        public String getAttendanceDate() {
            return AttendanceDate;
        }

        public void setAttendanceDate(String attendanceDate) {
            AttendanceDate = attendanceDate;
        }




        public boolean isAvailableYN() {
            return AvailableYN;
        }

        public void setAvailableYN(boolean availableYN) {
            AvailableYN = availableYN;
        }

    }



}
