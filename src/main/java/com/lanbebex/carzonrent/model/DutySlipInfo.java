/*
 * Holds one duty slip, with its passenger, pickup, odometer, location, charge and display fields,
 * and serves three roles at once: Gson fills it from JSON, ORMLite stores it in the dutyslip
 * table, and Parcel carries it between Android components. Each annotated field has a JSON key
 * taken from SerializedName and a column named after the Java field, and the two can differ, as
 * with PassengerOrganization and organization. writeToParcel and the Parcel constructor walk the
 * same fields in the same order, with id first and timeToFlash last.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "dutyslip")
public class DutySlipInfo implements Parcelable {

    /**
     * Without SerializedName, Gson fills this only from a key named id, so parsed slips usually
     * start at 0 and get a generated id on insert. A nonzero id, such as one kept through a
     * parcel, is inserted as given because allowGeneratedIdInsert is set.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    /**
     * Non-null and unique in the table, so saving a second slip with the same number fails on the
     * constraint instead of adding a row.
     */
    @SerializedName("DutySlipNo")
    @DatabaseField(canBeNull = false, unique = true)
    private String dutySlipNumber;

    @SerializedName("ServiceCity")
    @DatabaseField
    private String serviceCity;

    @SerializedName("PassengerName")
    @DatabaseField
    private String passengerName;

    /**
     * The JSON key and the column name differ here: PassengerOrganization is read into the
     * organization column, and PassengerContactNo into contactNo in the same way.
     */
    @SerializedName("PassengerOrganization")
    @DatabaseField
    private String organization;

    @SerializedName("PassengerContactNo")
    @DatabaseField
    private String contactNo;

    @SerializedName("PickupAddress")
    @DatabaseField
    private String pickupAddress;

    /**
     * Kept as the text received under PickupDateTimeStr; this class never parses it into a date,
     * and the display date and display time are held in separate fields.
     */
    @SerializedName("PickupDateTimeStr")
    @DatabaseField
    private String pickupDateTime;

    @SerializedName("RentalType")
    @DatabaseField
    private String rentalType;

    @SerializedName("FlightNo")
    @DatabaseField
    private String flightNumber;

    /**
     * The column is named ETA after the field, which matches its JSON key; RetailYN follows the
     * same pattern.
     */
    @SerializedName("ETA")
    @DatabaseField
    private String ETA;

    /**
     * pickupLat and pickupLong have no SerializedName, so Gson matches them only by these field
     * names; they are still stored and parcelled like every other field.
     */
    @DatabaseField
    private String pickupLat;

    @DatabaseField
    private String pickupLong;

    @SerializedName("RetailYN")
    @DatabaseField
    private String RetailYN;

    @SerializedName("Remarks")
    @DatabaseField
    private String remarks;

    @SerializedName("GarageId")
    @DatabaseField
    private String garageId;

    @SerializedName("reminderTag")
    @DatabaseField
    private String reminderTag;

    /**
     * Odometer, latitude, longitude and timestamp are all strings for the driver start, the
     * passenger start and the end point, so any distance or time arithmetic has to parse them
     * first.
     */
    @SerializedName("DriverStartOdometer")
    @DatabaseField
    private String driverStartOdometer;

    @SerializedName("DriverStartLatitude")
    @DatabaseField
    private String driverStartLatitude;

    @SerializedName("DriverStartLongitude")
    @DatabaseField
    private String driverStartLongitude;

    @SerializedName("DriverStartTimestamp")
    @DatabaseField
    private String driverStartTimestamp;

    @SerializedName("PassengerStartOdometer")
    @DatabaseField
    private String passengerStartOdometer;

    @SerializedName("PassengerStartLatitude")
    @DatabaseField
    private String passengerStartLatitude;

    @SerializedName("PassengerStartLongitude")
    @DatabaseField
    private String passengerStartLongitude;

    @SerializedName("PassengerStartTimestamp")
    @DatabaseField
    private String passengerStartTimestamp;

    @SerializedName("EndOdometer")
    @DatabaseField
    private String endOdometer;

    /**
     * Filled only from the key spelled EndLatidtude, because Gson matches SerializedName keys
     * exactly.
     */
    @SerializedName("EndLatidtude")
    @DatabaseField
    private String endLatitude;

    @SerializedName("EndLongitude")
    @DatabaseField
    private String endLongitude;

    @SerializedName("EndTimestamp")
    @DatabaseField
    private String endTimestamp;

    /**
     * The charge amounts from Parking through Total are strings stored as text columns, so summing
     * them needs parsing, and the caller must handle a blank or null value.
     */
    @SerializedName("Parking")
    @DatabaseField
    private String parking;

    @SerializedName("Toll")
    @DatabaseField
    private String toll;

    @SerializedName("Isi")
    @DatabaseField
    private String isi;

    @SerializedName("Other")
    @DatabaseField
    private String other;

    @SerializedName("NightStayAllowance")
    @DatabaseField
    private String nightStayAllowance;

    @SerializedName("TotalDistanceTravelled")
    @DatabaseField
    private String totalDistanceTravelled;

    @SerializedName("Basic")
    @DatabaseField
    private String basic;

    @SerializedName("ExtraHours")
    @DatabaseField
    private String extraHours;

    @SerializedName("ExtraKilometers")
    @DatabaseField
    private String extraKilometers;

    @SerializedName("OutstationAllowance")
    @DatabaseField
    private String outstationAllowance;

    @SerializedName("Total")
    @DatabaseField
    private String total;

    @SerializedName("DutySlipStatus")
    @DatabaseField
    private String dutySlipStatus;

    @SerializedName("DateCreated")
    @DatabaseField
    private String dateCreated;

    /**
     * Gson matches bidTag only by its field name; setBidTag is the other way to set it, and the
     * value is stored and parcelled with the rest.
     */
    @DatabaseField
    private String bidTag;

    @SerializedName("dutyDescription")
    @DatabaseField
    private String dutyDescription;

    @SerializedName("displayPickupTime")
    @DatabaseField
    private String displayPickupTime;

    @SerializedName("displayPickupDate")
    @DatabaseField
    private String displayPickupDate;

    @SerializedName("carCategory")
    @DatabaseField
    private String carCategory;

    @SerializedName("timeOfDay")
    @DatabaseField
    private String timeOfDay;

    /**
     * The only int besides id: it is parsed from a JSON number, stored as an integer column and
     * parcelled with writeInt, and it stays 0 when the key is absent.
     */
    @SerializedName("timeToFlash")
    @DatabaseField
    private int timeToFlash;

    /**
     * Leaves every field at its default, which is 0 for the two ints and null for each string,
     * until ORMLite or a setter fills it.
     */
    public DutySlipInfo(){
        // empty constructor for ormlite
    }

    /**
     * Reads an int, then 47 strings, then an int, mirroring writeToParcel line for line. A field
     * inserted into only one of the two methods would shift every later value, so timeToFlash, for
     * example, would then be read from bytes written for a string.
     */
    protected DutySlipInfo(Parcel in) {
        id = in.readInt();
        dutySlipNumber = in.readString();
        serviceCity = in.readString();
        passengerName = in.readString();
        organization = in.readString();
        contactNo = in.readString();
        pickupAddress = in.readString();
        pickupDateTime = in.readString();
        rentalType = in.readString();
        flightNumber = in.readString();
        ETA = in.readString();
        pickupLat = in.readString();
        pickupLong = in.readString();
        RetailYN = in.readString();
        remarks = in.readString();
        garageId = in.readString();
        reminderTag = in.readString();
        driverStartOdometer = in.readString();
        driverStartLatitude = in.readString();
        driverStartLongitude = in.readString();
        driverStartTimestamp = in.readString();
        passengerStartOdometer = in.readString();
        passengerStartLatitude = in.readString();
        passengerStartLongitude = in.readString();
        passengerStartTimestamp = in.readString();
        endOdometer = in.readString();
        endLatitude = in.readString();
        endLongitude = in.readString();
        endTimestamp = in.readString();
        parking = in.readString();
        toll = in.readString();
        isi = in.readString();
        other = in.readString();
        nightStayAllowance = in.readString();
        totalDistanceTravelled = in.readString();
        basic = in.readString();
        extraHours = in.readString();
        extraKilometers = in.readString();
        outstationAllowance = in.readString();
        total = in.readString();
        dutySlipStatus = in.readString();
        dateCreated = in.readString();
        bidTag = in.readString();
        dutyDescription = in.readString();
        displayPickupTime = in.readString();
        displayPickupDate = in.readString();
        carCategory = in.readString();
        timeOfDay = in.readString();
        timeToFlash = in.readInt();
    }

    /**
     * The order here defines the parcel layout: id, then the strings from dutySlipNumber through
     * timeOfDay, then timeToFlash; the Parcel constructor depends on it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id travels with the parcel, so a rebuilt copy still points to the same table row.
        dest.writeInt(id);
        dest.writeString(dutySlipNumber);
        dest.writeString(serviceCity);
        dest.writeString(passengerName);
        dest.writeString(organization);
        dest.writeString(contactNo);
        dest.writeString(pickupAddress);
        dest.writeString(pickupDateTime);
        dest.writeString(rentalType);
        dest.writeString(flightNumber);
        dest.writeString(ETA);
        dest.writeString(pickupLat);
        dest.writeString(pickupLong);
        dest.writeString(RetailYN);
        dest.writeString(remarks);
        dest.writeString(garageId);
        dest.writeString(reminderTag);
        dest.writeString(driverStartOdometer);
        dest.writeString(driverStartLatitude);
        dest.writeString(driverStartLongitude);
        dest.writeString(driverStartTimestamp);
        dest.writeString(passengerStartOdometer);
        dest.writeString(passengerStartLatitude);
        dest.writeString(passengerStartLongitude);
        dest.writeString(passengerStartTimestamp);
        dest.writeString(endOdometer);
        dest.writeString(endLatitude);
        dest.writeString(endLongitude);
        dest.writeString(endTimestamp);
        dest.writeString(parking);
        dest.writeString(toll);
        dest.writeString(isi);
        dest.writeString(other);
        dest.writeString(nightStayAllowance);
        dest.writeString(totalDistanceTravelled);
        dest.writeString(basic);
        dest.writeString(extraHours);
        dest.writeString(extraKilometers);
        dest.writeString(outstationAllowance);
        dest.writeString(total);
        dest.writeString(dutySlipStatus);
        dest.writeString(dateCreated);
        dest.writeString(bidTag);
        dest.writeString(dutyDescription);
        dest.writeString(displayPickupTime);
        dest.writeString(displayPickupDate);
        dest.writeString(carCategory);
        dest.writeString(timeOfDay);
        dest.writeInt(timeToFlash);
    }

    @Override
    public int describeContents() {
        // Zero, because no field is a file descriptor.
        return 0;
    }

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

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getPickupDateTime() {
        return pickupDateTime;
    }

    public void setPickupDateTime(String pickupDateTime) {
        this.pickupDateTime = pickupDateTime;
    }

    public void setRentalType(String rentalType) {
        this.rentalType = rentalType;
    }

    /**
     * Android finds this static field by name to rebuild slips, and arrays of them, from a parcel.
     */
    public static final Creator<DutySlipInfo> CREATOR = new Creator<DutySlipInfo>() {
        @Override
        public DutySlipInfo createFromParcel(Parcel in) {
            return new DutySlipInfo(in);
        }

        @Override
        public DutySlipInfo[] newArray(int size) {
            return new DutySlipInfo[size];
        }
    };

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public String getToll() {
        return toll;
    }

    public void setToll(String toll) {
        this.toll = toll;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    /**
     * Only a setter exists for the status, but the value still reaches the table, the parcel and
     * toString.
     */
    public void setDutySlipStatus(String dutySlipStatus) {
        this.dutySlipStatus = dutySlipStatus;
    }

    public String getBidTag() {
        return bidTag;
    }

    public void setBidTag(String bidTag) {
        this.bidTag = bidTag;
    }

    public String getDutyDescription() {
        return dutyDescription;
    }

    public void setDutyDescription(String dutyDescription) {
        this.dutyDescription = dutyDescription;
    }

    public String getDisplayPickupTime() {
        return displayPickupTime;
    }

    public void setDisplayPickupTime(String displayPickupTime) {
        this.displayPickupTime = displayPickupTime;
    }

    public String getDisplayPickupDate() {
        return displayPickupDate;
    }

    public void setDisplayPickupDate(String displayPickupDate) {
        this.displayPickupDate = displayPickupDate;
    }

    public String getCarCategory() {
        return carCategory;
    }

    public void setCarCategory(String carCategory) {
        this.carCategory = carCategory;
    }

    public int getTimeToFlash() {
        return timeToFlash;
    }

    public void setTimeToFlash(int timeToFlash) {
        this.timeToFlash = timeToFlash;
    }

    public String getTimeOfDay() {
        return timeOfDay;
    }

    public void setTimeOfDay(String timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public String getReminderTag() {
        return reminderTag;
    }

    public void setReminderTag(String reminderTag) {
        this.reminderTag = reminderTag;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public String toString() {
        // Reflection prints every field, including passenger name and contact number, so any
        // logged output carries them.
        return ToStringBuilder.reflectionToString(this);
    }
}
