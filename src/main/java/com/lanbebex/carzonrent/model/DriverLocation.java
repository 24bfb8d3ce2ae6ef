/*
 * Describes one stored location sample: position as strings, the previous position, timestamps,
 * speed, heading, battery, accuracy, connection and GPS state, distance figures and duty details.
 * ORMLite maps each annotated field to a column named after the field unless columnName says
 * otherwise. It builds rows through the no-argument constructor Java supplies, since none is
 * declared. Fields marked canBeNull = false become NOT NULL columns, so all of them must be set
 * before a row is created.
 */
package com.lanbebex.carzonrent.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Entity /pojo class for driver_location database table
 */
@DatabaseTable(tableName = "driver_location")
public class DriverLocation {
    /**
     * ORMLite assigns the id on insert. allowGeneratedIdInsert lets a row be created with a
     * nonzero id already set, and that id is then used instead of a generated one.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int id;
    @DatabaseField(canBeNull = false)
    private String latitude;
    @DatabaseField(canBeNull = false)
    private String longitude;
    /**
     * The one annotation covers both date and lastTimestamp, so each becomes its own NOT NULL
     * column.
     */
    @DatabaseField(canBeNull = false)
    private long date, lastTimestamp;
    /**
     * on_ride and distance_travel are the only explicit column names. Renaming any other field
     * renames its column, which an existing table would not have.
     */
    @DatabaseField(canBeNull = true, columnName = "on_ride")
    private boolean onRide;
    @DatabaseField(canBeNull = true, columnName = "distance_travel")
    private double distanceTravel;
    @DatabaseField
    private float battery;
    @DatabaseField
    private String address;
    /**
     * The previous latitude and longitude are NOT NULL too, so even a first sample needs values
     * here.
     */
    @DatabaseField(canBeNull = false)
    private String lastLatitude;
    @DatabaseField(canBeNull = false)
    private String lastLongitude;
    @DatabaseField(canBeNull = false)
    private String gpsState;
    @DatabaseField(canBeNull = false)
    private String internetType;
    @DatabaseField
    private String accuracy;
    @DatabaseField
    private int myfstatus;
    @DatabaseField
    private float velocity;
    @DatabaseField
    private String totalDistance;
    @DatabaseField
    private String heading;
    @DatabaseField
    private String dutyState;
    @DatabaseField
    private String dutySlipNo;

    public int getMyfstatus() {
        return myfstatus;
    }

    public void setMyfstatus(int myfstatus) {
        this.myfstatus = myfstatus;
    }

    public String getDutyState() {
        return dutyState;
    }

    public void setDutyState(String dutyState) {
        this.dutyState = dutyState;
    }

    public float getBattery() {
        return battery;
    }

    public void setBattery(float battery) {
        this.battery = battery;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setOnRide(boolean onRide) {
        this.onRide = onRide;
    }

    public double getDistanceTravel() {
        return distanceTravel;
    }

    public void setDistanceTravel(double distanceTravel) {
        this.distanceTravel = distanceTravel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLastLatitude() {
        return lastLatitude;
    }

    public void setLastLatitude(String lastLatitude) {
        this.lastLatitude = lastLatitude;
    }

    public String getLastLongitude() {
        return lastLongitude;
    }

    public void setLastLongitude(String lastLongitude) {
        this.lastLongitude = lastLongitude;
    }

    /**
     * A null argument stores the text No duty Slip Assigned instead, so this setter never leaves
     * the field null. A row whose setter was never called still holds null.
     */
    public void setDutySlipNo(String dutySlipNo) {

        if (dutySlipNo == null) {
            this.dutySlipNo = "No duty Slip Assigned";
        } else {
            this.dutySlipNo = dutySlipNo;
        }
    }

    public String getDutySlipNo() {
        return dutySlipNo;
    }

    public float getVelocity() {
        return velocity;
    }



    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getGpsState() {
        return gpsState;
    }

    public void setGpsState(String gpsState) {
        this.gpsState = gpsState;
    }

    public String getInternetType() {
        return internetType;
    }

    public void setInternetType(String internetType) {
        this.internetType = internetType;
    }
    /**
     * Reflection lists every field, including id and both positions, so each sample is readable in
     * logs.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }


}
