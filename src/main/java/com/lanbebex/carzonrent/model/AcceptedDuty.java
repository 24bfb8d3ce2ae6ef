/*
 * Holds one accepted duty as the app receives, stores and passes it around. Gson fills the fields
 * from the JSON keys named in @SerializedName. ORMLite maps each @DatabaseField field to a column
 * of the accepted_duty table. The Parcel constructor and writeToParcel flatten and rebuild the
 * same fields so a duty can travel in an Intent or Bundle. Those two parcel methods must stay in
 * lockstep: each value is read in exactly the position and type it was written, so adding,
 * removing or reordering a field in one without the other misreads every later value.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbebex.carzonrent.util.Constants;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "accepted_duty")
public class AcceptedDuty implements Parcelable {

    /**
     * Rebuilds a duty from a parcel made by writeToParcel, consuming values in the identical
     * sequence. Booleans were written as one byte of 1 or 0, so any non-zero byte reads back as
     * true.
     */
    protected AcceptedDuty(Parcel in) {
        id = in.readInt();
        bookingId = in.readString();
        pickupDate = in.readString();
        pickupTime = in.readString();
        dropOffDate = in.readString();
        dropOffTime = in.readString();
        guestName = in.readString();
        mobileNum = in.readString();
        pickupAddress = in.readString();
        dutyType = in.readString();
        bookingType = in.readString();
        meterDownDay = in.readString();
        meterDownKm = in.readString();
        meterDownNight = in.readString();
        perMinRate = in.readString();
        perKmRate = in.readString();
        ChauffeurMobileNo = in.readString();
        nightCharges = in.readString();
        nightFromTime=in.readString();
        nightToTime=in.readString();
        serviceTax = in.readString();
        eduTax = in.readString();
        hduTax = in.readString();
        ImgAppURL = in.readString();
        OriginalGuestName = in.readString();
        OriginalClientName = in.readString();
        FlightNo = in.readString();
        UploadOdometerForPassenger=in.readByte() !=0;
        customerPackageDetails = in.readString();
        paymentMode = in.readString();
        pickupLocationLatLon = in.readString();
        PickupLat = in.readString();
        PickupLon = in.readString();
        dutySlipStatus = in.readString();
        passengerStartTimestamp = in.readString();
        distanceTravelled = in.readString();
        odometerDistance = in.readInt();
        lastKM = in.readInt();
        // The width of each read must match the write: a double here and a float next. Reading
        // either with another width shifts every value after it.
        appDistanceInMeters = in.readDouble();
        distanceCorrectionFactor=in.readFloat();
        RidePin = in.readString();
        isDutyPaused = in.readByte() != 0;
        IsVIPForRidePin = in.readByte() != 0;
        isEasyCabsBooking = in.readByte() != 0;
        applicableAction = in.readString();
        MessageRidePin = in.readString();
        remarks = in.readString();
        requestFinalDistanceFromDriver = in.readByte() != 0;
        askClientOTPAtDutyEnd = in.readByte() != 0;
        pickupAllowedPriorToPickupTimeInMins=in.readInt();
        otherValue=in.readInt();
        prepaidAmount=in.readDouble();
        originalPackageDetails=in.readString();
        isOfflineDuty = in.readByte() != 0;
        askPassengerDetailsAtDutyEnd = in.readByte() != 0;
        maxDelayPickup=in.readInt();
        CityLon=in.readDouble();
        CityLat=in.readDouble();
        MaxRadiusKmForPickupAndDrop=in.readInt();
        canConfirmDutyYN=in.readByte() != 0;
        MaxPickupGeofenceRadiusToConvertToOnlineInKm=in.readInt();
        IsTollExtraDisabled=in.readByte() != 0;
        IsParkingExtraDisabled=in.readByte() != 0;
        IsOtherExtraDisabled=in.readByte() != 0;
        SMEClientYN=in.readByte() != 0;
        duty_start_otp = in.readString();
    }

    /**
     * ORMLite assigns the id on insert when the field is left at 0. allowGeneratedIdInsert lets a
     * row keep an explicit non-zero id instead, such as one carried over from a parcel.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField(unique = true, canBeNull = false)
    private String bookingId;

    @SerializedName("PickupDate")
    @DatabaseField
    private String pickupDate;

    @SerializedName("PickupTime")
    @DatabaseField
    private String pickupTime;

    @SerializedName("DropoffDate")
    @DatabaseField
    private String dropOffDate;

    @SerializedName("DropoffTime")
    @DatabaseField
    private String dropOffTime;

    @SerializedName("GuestName")
    @DatabaseField
    private String guestName;

    @SerializedName("MobileNo")
    @DatabaseField
    private String mobileNum;

    @SerializedName("PickUpAdd")
    @DatabaseField
    private String pickupAddress;

    @SerializedName("DutyType")
    @DatabaseField
    private String dutyType;

    @SerializedName("BookingType")
    @DatabaseField
    private String bookingType;

    @SerializedName("MeterDownDay")
    @DatabaseField
    private String meterDownDay;

    /**
     * Unlike the neighbouring rate keys, this one starts in lower case. Gson matches keys
     * case-sensitively, so the server must send exactly this spelling.
     */
    @SerializedName("meterDownKm")
    @DatabaseField
    private String meterDownKm;

    @SerializedName("MeterDownNight")
    @DatabaseField
    private String meterDownNight;

    @SerializedName("PerMinRate")
    @DatabaseField
    private String perMinRate;

    @SerializedName("PerKmRate")
    @DatabaseField
    private String perKmRate;

    @SerializedName("ChauffeurMobileNo")
    @DatabaseField
    private String ChauffeurMobileNo;

    @SerializedName("NightCharges")
    @DatabaseField
    private String nightCharges;

    @SerializedName("NightFromTime")
    @DatabaseField
    private String nightFromTime;

    @SerializedName("NightToTime")
    @DatabaseField
    private String nightToTime;

    @SerializedName("ServiceTax")
    @DatabaseField
    private String serviceTax;

    @SerializedName("eduTax")
    @DatabaseField
    private String eduTax;

    @SerializedName("hduTax")
    @DatabaseField
    private String hduTax;

    @SerializedName("ImgAppURL")
    @DatabaseField
    private String ImgAppURL;

    @SerializedName("OriginalGuestName")
    @DatabaseField
    private String OriginalGuestName;

    @SerializedName("OriginalClientName")
    @DatabaseField
    private String OriginalClientName;

    @SerializedName("FlightNo")
    @DatabaseField
    private String FlightNo;

    @SerializedName("UploadOdometerForPassenger")
    @DatabaseField
    private boolean UploadOdometerForPassenger;

    @SerializedName("customerPackageDetails")
    @DatabaseField
    private String customerPackageDetails;

    @SerializedName("paymentMode")
    @DatabaseField
    private String paymentMode;

    @SerializedName("pickupLocationLatLon")
    @DatabaseField
    private String pickupLocationLatLon;

    @SerializedName("PickupLat")
    private String PickupLat;

    @SerializedName("PickupLon")
    private String PickupLon;

    @SerializedName("dutySlipStatus")
    @DatabaseField
    private String dutySlipStatus;

    @SerializedName("passengerStartTimestamp")
    @DatabaseField
    private String passengerStartTimestamp;

    @SerializedName("distanceTravelled")
    @DatabaseField
    private String distanceTravelled;

    /**
     * The JSON key is passengerStartOdometer, while the field, its column and its getter are
     * called odometerDistance.
     */
    @SerializedName("passengerStartOdometer")
    @DatabaseField
    private int odometerDistance;

    @SerializedName("LastKM")
    @DatabaseField
    private int lastKM;

    @SerializedName("appDistanceInMeters")
    @DatabaseField
    private double appDistanceInMeters;

    @SerializedName("distanceCorrectionFactor")
    @DatabaseField
    private float distanceCorrectionFactor;

    @SerializedName("RidePin")
    @DatabaseField
    private String RidePin;

    @SerializedName("isDutyPaused")
    @DatabaseField
    private boolean isDutyPaused;

    /**
     * Not stored in the table, so a duty loaded from the database reports false here even if the
     * server sent true.
     */
    @SerializedName("IsVIPForRidePin")
    private boolean IsVIPForRidePin;

    /**
     * The key spells Easycabs with a lower-case c, unlike the field name.
     */
    @SerializedName("IsEasycabsBooking")
    @DatabaseField
    private boolean isEasyCabsBooking;

    @SerializedName("applicableAction")
    @DatabaseField
    private String applicableAction;

    /**
     * Like IsVIPForRidePin, this is kept in JSON and parcels but not in the table.
     */
    @SerializedName("MessageRidePin")
    private String MessageRidePin;

    @SerializedName("Remarks")
    @DatabaseField
    private String remarks;

    @SerializedName("requestFinalDistanceFromDriver")
    @DatabaseField
    private boolean requestFinalDistanceFromDriver;

    @SerializedName("AskClientOTPAtDutyEnd")
    @DatabaseField
    private boolean askClientOTPAtDutyEnd;

    @SerializedName("PickupAllowedPriorToPickupTimeInMins")
    @DatabaseField
    private int pickupAllowedPriorToPickupTimeInMins;

    /**
     * Filled from the defaultOthersCharges key into an int, so the server must send a whole number
     * for Gson to read it.
     */
    @SerializedName("defaultOthersCharges")
    @DatabaseField
    private int otherValue;

    @SerializedName("PrepaidAmount")
    @DatabaseField
    private double prepaidAmount;

    @SerializedName("OriginalPackageDetails")
    @DatabaseField
    private String originalPackageDetails;

    @SerializedName("IsOfflineDuty")
    @DatabaseField
    private boolean isOfflineDuty;

    @SerializedName("AskPassengerDetailsAtDutyEnd")
    @DatabaseField
    private boolean askPassengerDetailsAtDutyEnd;

    /**
     * Filled from maxTimeToConvertFromOfflineToOnline, which the field name does not reflect.
     */
    @SerializedName("maxTimeToConvertFromOfflineToOnline")
    @DatabaseField
    private int maxDelayPickup;

    @SerializedName("CityLon")
    @DatabaseField
    private double CityLon;

    @SerializedName("CityLat")
    @DatabaseField
    private double CityLat;

    @SerializedName("MaxRadiusKmForPickupAndDrop")
    @DatabaseField
    private int MaxRadiusKmForPickupAndDrop;

    @SerializedName("CanConfirmDutyYN")
    @DatabaseField
    private boolean canConfirmDutyYN;

    @SerializedName("MaxPickupGeofenceRadiusToConvertToOnlineInKm")
    @DatabaseField
    private int MaxPickupGeofenceRadiusToConvertToOnlineInKm;

    @SerializedName("IsTollExtraDisabled")
    @DatabaseField
    private boolean IsTollExtraDisabled;

    @SerializedName("IsParkingExtraDisabled")
    @DatabaseField
    private boolean IsParkingExtraDisabled;

    @SerializedName("IsOtherExtraDisabled")
    @DatabaseField
    private boolean IsOtherExtraDisabled;

    @SerializedName("SMEClientYN")
    @DatabaseField
    private boolean SMEClientYN;

    @SerializedName("duty_start_otp")
    @DatabaseField
    private String duty_start_otp;


    public String getRidePin() {
        return RidePin;
    }

    public void setRidePin(String ridePin) {
        this.RidePin = ridePin;
    }

    /**
     * There is no setter; the value arrives from JSON, the table or a parcel.
     */
    public float getDistanceCorrectionFactor() {
        return distanceCorrectionFactor;
    }

    /**
     * ORMLite needs this no-argument constructor to build objects from query rows. With Gson, any
     * key the server omits leaves its field at the Java default: null, 0 or false.
     */
    public AcceptedDuty(){

    }

    public int getId(){
        return id;
    }
    public void setId(int id){
        this.id=id;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public String getDropOffDate() {
        return dropOffDate;
    }

    public String getGuestName() {
        return guestName;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getDutyType() {
        return dutyType;
    }

    public void setDutyType(String dutyType) {
        this.dutyType = dutyType;
    }

    public String getBookingType() {
        return bookingType;
    }

    public String getCustomerPackageDetails() {
        return customerPackageDetails;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getPickupLocationLatLon() {
        return pickupLocationLatLon;
    }

    public String getPickupLat() {
        return PickupLat;
    }

    public String getPickupLon() {
        return PickupLon;
    }

    public String getChauffeurMobileNo() {
        return ChauffeurMobileNo;
    }

    public String getDutySlipStatus() {
        return dutySlipStatus;
    }

    public String getPassengerStartTimestamp() {
        return passengerStartTimestamp;
    }

    public String getDistanceTravelled() {
        return distanceTravelled;
    }

    public void setDistanceTravelled(String distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    public boolean getUploadOdometerForPassenger() {return UploadOdometerForPassenger;}

    public String getImgAppURL() {
        return ImgAppURL;
    }

    public String getOriginalGuestName() {
        return OriginalGuestName;
    }

    public String getOriginalClientName() {
        return OriginalClientName;
    }

    public String getFlightNo() {
        return FlightNo;
    }

    public void setImgAppURL(String imgAppURL) {
        ImgAppURL = imgAppURL;
    }

    public void setOriginalGuestName(String originalGuestName) {
        OriginalGuestName = originalGuestName;
    }

    public void setOriginalClientName(String originalClientName) {
        OriginalClientName = originalClientName;
    }

    public void setFlightNo(String flightNo) {
        FlightNo = flightNo;
    }

    /**
     * A missing pin becomes an empty string before the comparison. The match ignores case, so the
     * pin counts as ignorable when it equals Constants.RIDE_PIN_NOT_REQUIRED in any mix of upper
     * and lower case.
     */
    public boolean canIgnoreRidePIN() {
        String ridePinNoted=getRidePin()==null?"":getRidePin();
        return Constants.RIDE_PIN_NOT_REQUIRED.equalsIgnoreCase(ridePinNoted);
    }

    /**
     * Boxes a primitive field, so the result is never null even though the return type allows it.
     * The same holds for getIsVIPForRidePin.
     */
    public Boolean getIsDutyPaused() {
        return isDutyPaused;
    }

    public Boolean getIsVIPForRidePin() {
        return IsVIPForRidePin;
    }

    public boolean getEasyCabsBooking() {
        return isEasyCabsBooking;
    }

    /**
     * The duty state is the applicableAction value from the server or the table.
     */
    public String getDutyState() {
        return applicableAction;
    }

    public String getMessageRidePin() {
        return MessageRidePin;
    }

    /**
     * Takes no argument and overwrites whatever state was there with START. getDutyState returns
     * START until the field is replaced by a fresh load from JSON, the table or a parcel.
     */
    public void setDutyState() {
        applicableAction = "START";
    }

    public double getAppDistanceInMeters() {
        return appDistanceInMeters;
    }

    public void setAppDistanceInMeters(double appDistanceInMeters) {
        this.appDistanceInMeters = appDistanceInMeters;
    }

    public boolean isRequestFinalDistanceFromDriver() {
        return requestFinalDistanceFromDriver;
    }

    public int getOdometerDistance() {
        return odometerDistance;
    }

    public int getLastKM() {
        return lastKM;
    }

    public int getPickupAllowedPriorToPickupTimeInMins() {
        return pickupAllowedPriorToPickupTimeInMins;
    }

    public int getOtherValue() {
        return otherValue;
    }

    public String getRemarks() {
        return remarks;
    }

    public double getPrepaidAmount() {
        return prepaidAmount;
    }


    public String getOriginalPackageDetails() {
        return originalPackageDetails;
    }

    public boolean isOfflineDuty() {
        return isOfflineDuty;
    }

    public boolean isAskPassengerDetailsAtDutyEnd() {
        return askPassengerDetailsAtDutyEnd;
    }

    public boolean isAskClientOTPAtDutyEnd() {
        return askClientOTPAtDutyEnd;
    }

    public int getMaxDelayPickup() {
        return maxDelayPickup;
    }

    public double getCityLon() {
        return CityLon;
    }

    public double getCityLat() {
        return CityLat;
    }

    public int getMaxRadiusKmForPickupAndDrop() {
        return MaxRadiusKmForPickupAndDrop;
    }

    public boolean isCanConfirmDutyYN() {
        return canConfirmDutyYN;
    }

    public void setCanConfirmDutyYN(boolean canConfirmDutyYN) {
        this.canConfirmDutyYN = canConfirmDutyYN;
    }

    @Override
    public String toString() {
        // Lists every field by reflection, so newly added fields appear without editing this
        // method.
        return ToStringBuilder.reflectionToString(this);
    }

    public int getMaxPickupGeofenceRadiusToConvertToOnlineInKm() {
        return MaxPickupGeofenceRadiusToConvertToOnlineInKm;
    }

    public void setMaxPickupGeofenceRadiusToConvertToOnlineInKm(int maxPickupGeofenceRadiusToConvertToOnlineInKm) {
        MaxPickupGeofenceRadiusToConvertToOnlineInKm = maxPickupGeofenceRadiusToConvertToOnlineInKm;
    }

    public void setOfflineDuty(boolean offlineDuty) {
        isOfflineDuty = offlineDuty;
    }

    public boolean getIsTollExtraDisabled() {
        return IsTollExtraDisabled;
    }

    public boolean getIsParkingExtraDisabled() {
        return IsParkingExtraDisabled;
    }

    public boolean getIsOtherExtraDisabled() {
        return IsOtherExtraDisabled;
    }

    public boolean getSMEClientYN() {
        return SMEClientYN;
    }

    public String getDuty_start_otp() {
        return duty_start_otp;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each field in the order the Parcel constructor reads it. The flags argument is
        // not consulted.
        dest.writeInt(id);
        dest.writeString(bookingId);
        dest.writeString(pickupDate);
        dest.writeString(pickupTime);
        dest.writeString(dropOffDate);
        dest.writeString(dropOffTime);
        dest.writeString(guestName);
        dest.writeString(mobileNum);
        dest.writeString(pickupAddress);
        dest.writeString(dutyType);
        dest.writeString(bookingType);
        dest.writeString(meterDownDay);
        dest.writeString(meterDownKm);
        dest.writeString(meterDownNight);
        dest.writeString(perMinRate);
        dest.writeString(perKmRate);
        dest.writeString(ChauffeurMobileNo);
        dest.writeString(nightCharges);
        dest.writeString(nightFromTime);
        dest.writeString(nightToTime);
        dest.writeString(serviceTax);
        dest.writeString(eduTax);
        dest.writeString(hduTax);
        dest.writeString(ImgAppURL);
        dest.writeString(OriginalGuestName);
        dest.writeString(OriginalClientName);
        dest.writeString(FlightNo);
        // Booleans go out as one byte, 1 for true and 0 for false, matching readByte() != 0 on the
        // reading side.
        dest.writeByte((byte)(UploadOdometerForPassenger ? 1 : 0));
        dest.writeString(customerPackageDetails);
        dest.writeString(paymentMode);
        dest.writeString(pickupLocationLatLon);
        dest.writeString(PickupLat);
        dest.writeString(PickupLon);
        dest.writeString(dutySlipStatus);
        dest.writeString(passengerStartTimestamp);
        dest.writeString(distanceTravelled);
        dest.writeInt(odometerDistance);
        dest.writeInt(lastKM);
        dest.writeDouble(appDistanceInMeters);
        dest.writeFloat(distanceCorrectionFactor);
        dest.writeString(RidePin);
        dest.writeByte((byte) (isDutyPaused ? 1 : 0));
        dest.writeByte((byte) (IsVIPForRidePin ? 1 : 0));
        dest.writeByte((byte) (isEasyCabsBooking ? 1 : 0));
        dest.writeString(applicableAction);
        dest.writeString(MessageRidePin);
        dest.writeString(remarks);
        dest.writeByte((byte) (requestFinalDistanceFromDriver ? 1 : 0));
        dest.writeByte((byte) (askClientOTPAtDutyEnd ? 1 : 0));
        dest.writeInt(pickupAllowedPriorToPickupTimeInMins);
        dest.writeInt(otherValue);
        dest.writeDouble(prepaidAmount);
        dest.writeString(originalPackageDetails);
        dest.writeByte((byte) (isOfflineDuty ? 1 : 0));
        dest.writeByte((byte) (askPassengerDetailsAtDutyEnd ? 1 : 0));
        dest.writeInt(maxDelayPickup);
        dest.writeDouble(CityLon);
        dest.writeDouble(CityLat);
        dest.writeInt(MaxRadiusKmForPickupAndDrop);
        dest.writeByte((byte) (canConfirmDutyYN ? 1 : 0));
        dest.writeInt(MaxPickupGeofenceRadiusToConvertToOnlineInKm);
        dest.writeByte((byte) (IsTollExtraDisabled ? 1 : 0));
        dest.writeByte((byte) (IsParkingExtraDisabled ? 1 : 0));
        dest.writeByte((byte) (IsOtherExtraDisabled ? 1 : 0));
        dest.writeByte((byte) (SMEClientYN ? 1 : 0));
        // duty_start_otp is the last value, so a new field can be appended after it here and after
        // the matching read in the constructor.
        dest.writeString(duty_start_otp);
    }

    /**
     * Android finds this public static CREATOR by name to rebuild single duties and arrays of
     * duties from a parcel.
     */
    public static final Creator<AcceptedDuty> CREATOR = new Creator<AcceptedDuty>() {
        @Override
        public AcceptedDuty createFromParcel(Parcel in) {
            return new AcceptedDuty(in);
        }

        @Override
        public AcceptedDuty[] newArray(int size) {
            return new AcceptedDuty[size];
        }
    };
}
