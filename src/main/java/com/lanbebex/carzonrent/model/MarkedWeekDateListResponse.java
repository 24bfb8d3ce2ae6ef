/*
 * Gson target for the dates already marked for a car: a success flag, a failure message, the car
 * id, a numeric car status and the date list. Each field's @SerializedName pins its JSON key, so
 * renaming a field does not change the wire format.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class MarkedWeekDateListResponse {

    @SerializedName("FailureMessage")
    private String FailureMessage;

    @SerializedName("IsSuccess")
    private boolean IsSuccess;

    /**
     * Here CarStatus is an int, while the request sends it as a String. A JSON value that cannot
     * be read as a number makes Gson throw while parsing.
     */
    @SerializedName("CarStatus")
    private int CarStatus;

    @SerializedName("CarId")
    private String CarId;

    /**
     * Null when the key is absent from the JSON, so check it before iterating.
     */
    @SerializedName("DateList")
    private ArrayList<MarkedDateList> DateList;

    public String getFailureMessage() {
        return FailureMessage;
    }

    public void setFailureMessage(String failureMessage) {
        FailureMessage = failureMessage;
    }

    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setSuccess(boolean success) {
        IsSuccess = success;
    }

    public int getCarStatus() {
        return CarStatus;
    }

    public void setCarStatus(int carStatus) {
        CarStatus = carStatus;
    }

    public String getCarId() {
        return CarId;
    }

    public void setCarId(String carId) {
        CarId = carId;
    }

    public ArrayList<MarkedDateList> getDateList() {
        return DateList;
    }

    public void setDateList(ArrayList<MarkedDateList> dateList) {
        DateList = dateList;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }


    /**
     * Each entry carries only the date text. It has no toString override, so the outer
     * reflectionToString shows entries as default object text.
     */
    public static class MarkedDateList {


        @SerializedName("AttendanceDate")
        private String AttendanceDate;

        public String getAttendanceDate() {
            return AttendanceDate;
        }

        public void setAttendanceDate(String attendanceDate) {
            AttendanceDate = attendanceDate;
        }



    }


}
