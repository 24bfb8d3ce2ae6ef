/*
 * Maps one upload receipt row in the ORMLite table upload_receipts: per-trip toll, parking and
 * other charges, their running totals, the time and distance as text, passenger details, a date
 * value and two flags. ORMLite builds and persists instances by reflection over the annotated
 * fields, using the implicit no-argument constructor, so the getters and setters serve only
 * application code. The table keeps at most one row per duty slip number.
 */
package com.lanbebex.carzonrent.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "upload_receipts")
public class UploadReceipt {

    /**
     * The database assigns the id on insert; allowGeneratedIdInsert also lets a row that already
     * has a non-zero id be inserted with that id instead of a generated one.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int id;
    /**
     * The column carries a unique constraint, so creating a second receipt with an existing duty
     * slip number fails in the database rather than adding a duplicate row.
     */
    @DatabaseField(unique = true)
    private int dutySlipNo;
    @DatabaseField
    private int toll;
    @DatabaseField
    private int others;
    @DatabaseField
    private int parking;
    @DatabaseField
    private String timeTaken;
    @DatabaseField
    private String distanceTravelled;
    @DatabaseField
    private String passengerName;
    @DatabaseField
    private String passengerMobileNumber;
    @DatabaseField
    private int totalToll;
    @DatabaseField
    private int totalParking;
    @DatabaseField
    private int totalOthers;
    /**
     * Stored as a plain long column; no conversion to or from a date type happens in this class.
     */
    @DatabaseField
    private long date;
    @DatabaseField
    private boolean canUpdate;
    /**
     * Starts false for a new object and can only be turned on through setServerData.
     */
    @DatabaseField
    private boolean serverData;

    /**
     * Both names in this one declaration get the annotation, so each becomes its own text column.
     */
    @DatabaseField
    private String pickUpDate, pickUpTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTotalToll() {
        return totalToll;
    }

    public void setTotalToll(int totalToll) {
        this.totalToll = totalToll;
    }

    public int getTotalParking() {
        return totalParking;
    }

    public void setTotalParking(int totalParking) {
        this.totalParking = totalParking;
    }

    public int getTotalOthers() {
        return totalOthers;
    }

    public void setTotalOthers(int totalOthers) {
        this.totalOthers = totalOthers;
    }

    public int getToll() {
        return toll;
    }

    public void setToll(int toll) {
        this.toll = toll;
    }

    public int getParking() {
        return parking;
    }

    public void setParking(int parking) {
        this.parking = parking;
    }

    public int getOthers() {
        return others;
    }

    public void setOthers(int others) {
        this.others = others;
    }

    public int getDutySlipNo() {
        return dutySlipNo;
    }

    public void setDutySlipNo(int dutySlipNo) {
        this.dutySlipNo = dutySlipNo;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPickUpDate() {
        return pickUpDate;
    }

    public void setPickUpDate(String pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public void setPassengerMobileNumber(String passengerMobileNumber) {
        this.passengerMobileNumber = passengerMobileNumber;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getDistanceTravelled() {
        return distanceTravelled;
    }

    public void setDistanceTravelled(String distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public boolean isServerData() {
        return serverData;
    }

    /**
     * Takes no argument and only sets the flag to true; nothing in this class clears it, so a
     * receipt loses the mark only when it is rebuilt from a row where the column is false.
     */
    public void setServerData() {
        this.serverData = true;
    }

    @Override
    public String toString() {
        // Reflection lists every field, passenger name and mobile number included, so the output
        // reaches wherever the string is logged.
        return ToStringBuilder.reflectionToString(this);
    }

}
