/*
 * Maps one row of the ORMLite table duty_report, which stores, per duty slip, paired active and
 * inactive time counters for the application, the app's internet, the device's internet,
 * lanbeBexService and lanbeBexLocationService, plus a timestamp. Column names default to the Java
 * field names, so renaming a field changes which column it reads and writes. Each counter is a
 * plain int that stays 0 until its setter runs, and nothing in this class converts, checks or sums
 * them.
 */
package com.lanbebex.carzonrent.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "duty_report")
public class DutyReport {

    /**
     * ORMLite generates the id on insert while it is 0; allowGeneratedIdInsert lets a row be
     * created with a nonzero id, which is kept as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    /**
     * Unique and non-null, so the table holds at most one report per slip number, and inserting a
     * second row with the same number fails on the constraint.
     */
    @DatabaseField(canBeNull = false, unique = true)
    private String dutySlipNumber;

    /**
     * The active and inactive fields come in pairs, and their unit is not set by this class, so
     * whatever writes them and whatever reads them must agree on it.
     */
    @DatabaseField
    private int applicationActiveTime;

    @DatabaseField
    private int applicationInactiveTime;

    /**
     * The appInternet pair is kept apart from the deviceInternet pair below, so the app's figures
     * and the device's figures are stored in separate columns.
     */
    @DatabaseField
    private int appInternetActiveTime;

    @DatabaseField
    private int appInternetInactiveTime;

    @DatabaseField
    private int deviceInternetActiveTime;

    @DatabaseField
    private int deviceInternetInactiveTime;

    @DatabaseField
    private int lanbeBexServiceActiveTime;

    @DatabaseField
    private int lanbeBexServiceInactiveTime;

    @DatabaseField
    private int lanbeBexLocationServiceActiveTime;

    @DatabaseField
    private int lanbeBexLocationServiceInactiveTime;

    /**
     * Stored as formatted date text rather than as a number, and required non-null, so a report
     * needs its timestamp set before it is saved.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
    private Date timeStamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDutySlipNumber() {
        return dutySlipNumber;
    }

    public void setDutySlipNumber(String dutySlipNumber) {
        this.dutySlipNumber = dutySlipNumber;
    }

    public int getApplicationActiveTime() {
        return applicationActiveTime;
    }

    public void setApplicationActiveTime(int applicationActiveTime) {
        this.applicationActiveTime = applicationActiveTime;
    }

    public int getApplicationInactiveTime() {
        return applicationInactiveTime;
    }

    public void setApplicationInactiveTime(int applicationInactiveTime) {
        this.applicationInactiveTime = applicationInactiveTime;
    }

    public int getAppInternetActiveTime() {
        return appInternetActiveTime;
    }

    public void setAppInternetActiveTime(int appInternetActiveTime) {
        this.appInternetActiveTime = appInternetActiveTime;
    }

    public int getAppInternetInactiveTime() {
        return appInternetInactiveTime;
    }

    public void setAppInternetInactiveTime(int appInternetInactiveTime) {
        this.appInternetInactiveTime = appInternetInactiveTime;
    }

    public int getDeviceInternetInactiveTime() {
        return deviceInternetInactiveTime;
    }

    public void setDeviceInternetInactiveTime(int deviceInternetInactiveTime) {
        this.deviceInternetInactiveTime = deviceInternetInactiveTime;
    }

    public int getDeviceInternetActiveTime() {
        return deviceInternetActiveTime;
    }

    public void setDeviceInternetActiveTime(int deviceInternetActiveTime) {
        this.deviceInternetActiveTime = deviceInternetActiveTime;
    }

    public int getLanbeBexServiceActiveTime() {
        return lanbeBexServiceActiveTime;
    }

    public void setLanbeBexServiceActiveTime(int lanbeBexServiceActiveTime) {
        this.lanbeBexServiceActiveTime = lanbeBexServiceActiveTime;
    }

    public int getLanbeBexServiceInactiveTime() {
        return lanbeBexServiceInactiveTime;
    }

    public void setLanbeBexServiceInactiveTime(int lanbeBexServiceInactiveTime) {
        this.lanbeBexServiceInactiveTime = lanbeBexServiceInactiveTime;
    }

    public int getLanbeBexLocationServiceActiveTime() {
        return lanbeBexLocationServiceActiveTime;
    }

    public void setLanbeBexLocationServiceActiveTime(int lanbeBexLocationServiceActiveTime) {
        this.lanbeBexLocationServiceActiveTime = lanbeBexLocationServiceActiveTime;
    }

    public int getLanbeBexLocationServiceInactiveTime() {
        return lanbeBexLocationServiceInactiveTime;
    }

    public void setLanbeBexLocationServiceInactiveTime(int lanbeBexLocationServiceInactiveTime) {
        this.lanbeBexLocationServiceInactiveTime = lanbeBexLocationServiceInactiveTime;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        // Reflection prints every counter, so the output grows with each field added to the class.
        return ToStringBuilder.reflectionToString(this);
    }
}
