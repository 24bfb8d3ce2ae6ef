/*
 * Holds one finished duty as Gson decodes it from the JSON keys in each @SerializedName, and
 * implements Parcelable so it can be passed between Android components. Gson fills the fields from
 * a server reply. writeToParcel flattens them, and CREATOR rebuilds a copy through the protected
 * Parcel constructor, which reads the values back in the same order they were written. Fields are
 * exposed through read-only getters and there are no setters, so an instance changes through
 * decoding or unparcelling. toString dumps every field by reflection.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class FinishedDuty implements Parcelable {

    @SerializedName("BookingId")
    private String bookingId;

    @SerializedName("TotalCostStr")
    private String totalCostStr;

    @SerializedName("pickupDateTime")
    private String pickupDateTime;

    @SerializedName("pickupAddress")
    private String pickupAddress;

    /**
     * Gson fills this field from the JSON key tollParkingAndOthers, not from a key matching the
     * field name; getReceiptUploaded returns that value as is.
     */
    @SerializedName("tollParkingAndOthers")
    private String receiptUploaded;

    @SerializedName("dutySlipStatus")
    private String dutySlipStatus;

    @SerializedName("versionNo")
    private String versionNo;

    @SerializedName("dutyComments")
    private String dutyComments;

    @SerializedName("clientDetails")
    private String clientDetails;

    @SerializedName("guestName")
    private String guestName;

    @SerializedName("bookingCategory")
    private String bookingCategory;

    /**
     * Guest travel minutes and, below, kilometres are plain ints, so a missing JSON key leaves
     * them at 0 rather than null.
     */
    @SerializedName("guestTravelTimeMins")
    private int travelTimeMins;

    @SerializedName("guestTravelDistanceKm")
    private int travelDistanceKm;

    @SerializedName("numberOfReceiptsUploaded")
    private int numberOfReceiptsUploaded;

    @SerializedName("garageToGarageTimeMins")
    private int garageToGarageTimeMins;

    @SerializedName("garageTravelDistanceKm")
    private int garageTravelDistanceKm;

    /**
     * Filled from canDisplayGarageDistanceAndTime and read through isFlag.
     */
    @SerializedName("canDisplayGarageDistanceAndTime")
    private boolean flag;

    @SerializedName("DisplayDutyAmount")
    private boolean displayDutyAmount;

    @SerializedName("HardCopySubmittedYN")
    private boolean HardCopySubmittedYN;

    @SerializedName("DisplayRevenueSharingSummary")
    private boolean displayRevenueSharingSummary;

    @SerializedName("AllowDisputeInRevenueSharing")
    private boolean allowDisputeInRevenueSharing;

    /**
     * Numeric form of the total, held beside the text form in totalCostStr; both are filled
     * independently from their own JSON keys.
     */
    @SerializedName("TotalCost")
    private double totalCost;

    @SerializedName("RevenueSharingSummary")
    private String revenueSharingSummary;

    @SerializedName("QRAmount")
    private String QRAmount;

    @SerializedName("CashReceived")
    private String CashReceived;

    @SerializedName("RevenueShareSME")
    private String RevenueShareSME;

    @SerializedName("RevenueShareAmtSME")
    private String RevenueShareAmtSME;

    @SerializedName("BilledDetails")
    private String BilledDetails;

    @SerializedName("ShowQRCodeYN")
    private boolean ShowQRCodeYN;

    @SerializedName("SMEClientYN")
    private boolean SMEClientYN;

    @SerializedName("CashYN")
    private boolean CashYN;

    /**
     * Reads the parcel in the fixed layout writeToParcel produces: sixteen strings, five ints,
     * eight booleans as bytes, one double, then revenueSharingSummary last. Parcel data has no
     * field tags, so a value read out of place shifts every later field. Any new field must be
     * added at the same position here and in writeToParcel.
     */
    protected FinishedDuty(Parcel in) {
        bookingId = in.readString();
        totalCostStr = in.readString();
        pickupDateTime = in.readString();
        pickupAddress = in.readString();
        receiptUploaded = in.readString();
        dutySlipStatus = in.readString();
        versionNo = in.readString();
        dutyComments = in.readString();
        clientDetails = in.readString();
        guestName = in.readString();
        bookingCategory = in.readString();
        QRAmount = in.readString();
        CashReceived = in.readString();
        RevenueShareSME = in.readString();
        RevenueShareAmtSME = in.readString();
        BilledDetails = in.readString();
        travelTimeMins = in.readInt();
        travelDistanceKm = in.readInt();
        numberOfReceiptsUploaded = in.readInt();
        garageToGarageTimeMins = in.readInt();
        garageTravelDistanceKm = in.readInt();
        // A boolean travels as one byte, and any nonzero byte reads back as true, matching the 1
        // or 0 that writeToParcel writes.
        flag = in.readByte() != 0;
        displayDutyAmount = in.readByte() != 0;
        HardCopySubmittedYN = in.readByte() != 0;
        displayRevenueSharingSummary = in.readByte() != 0;
        allowDisputeInRevenueSharing = in.readByte() != 0;
        ShowQRCodeYN = in.readByte() != 0;
        SMEClientYN = in.readByte() != 0;
        CashYN = in.readByte() != 0;
        // The double comes after all eight flag bytes and before the final string, mirroring the
        // write side.
        totalCost = in.readDouble();
        revenueSharingSummary = in.readString();
    }

    /**
     * Android calls this to rebuild FinishedDuty objects and typed arrays from a Parcel.
     */
    public static final Creator<FinishedDuty> CREATOR = new Creator<FinishedDuty>() {
        @Override
        public FinishedDuty createFromParcel(Parcel in) {
            return new FinishedDuty(in);
        }

        @Override
        public FinishedDuty[] newArray(int size) {
            // The array's slots start as null; the framework fills them with createFromParcel.
            return new FinishedDuty[size];
        }
    };

    public String getBookingId() {
        return bookingId;
    }

    public String getPickupDateTime() {
        return pickupDateTime;
    }

    public int getTravelTimeMins() {
        return travelTimeMins;
    }

    public int getTravelDistanceKm() {
        return travelDistanceKm;
    }

    public String getReceiptUploaded() {
        return receiptUploaded;
    }

    public String getDutySlipStatus() {
        return dutySlipStatus;
    }

    public int getGarageToGarageTimeMins() {
        return garageToGarageTimeMins;
    }

    public int getNumberOfReceiptsUploaded() {
        return numberOfReceiptsUploaded;
    }

    public String getClientDetails() {
        return clientDetails;
    }

    public String getBookingCategory() {
        return bookingCategory;
    }

    public String getCashReceived() {
        return CashReceived;
    }

    public String getRevenueShareSME() {
        return RevenueShareSME;
    }

    public String getRevenueShareAmtSME() {
        return RevenueShareAmtSME;
    }

    public String getBilledDetails() {
        return BilledDetails;
    }

    public int getGarageTravelDistanceKm() {
        return garageTravelDistanceKm;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isDisplayDutyAmount() {
        return displayDutyAmount;
    }

    public boolean isHardCopySubmittedYN() {
        return HardCopySubmittedYN;
    }

    public String getRevenueSharingSummary() {
        return revenueSharingSummary;
    }

    public String getQRAmount() {
        return QRAmount;
    }

    public boolean isDisplayRevenueSharingSummary() {
        return displayRevenueSharingSummary;
    }

    public boolean isAllowDisputeInRevenueSharing() {
        return allowDisputeInRevenueSharing;
    }

    public boolean isShowQRCodeYN() {
        return ShowQRCodeYN;
    }

    public boolean isSMEClientYN() {
        return SMEClientYN;
    }

    public boolean isCashYN() {
        return CashYN;
    }

    public String getTotalCostStr() {
        return totalCostStr;
    }


    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookingId);
        dest.writeString(totalCostStr);
        dest.writeString(pickupDateTime);
        dest.writeString(pickupAddress);
        dest.writeString(receiptUploaded);
        dest.writeString(dutySlipStatus);
        dest.writeString(versionNo);
        dest.writeString(dutyComments);
        dest.writeString(clientDetails);
        dest.writeString(guestName);
        dest.writeString(bookingCategory);
        dest.writeString(QRAmount);
        dest.writeString(CashReceived);
        dest.writeString(RevenueShareSME);
        dest.writeString(RevenueShareAmtSME);
        dest.writeString(BilledDetails);
        dest.writeInt(travelTimeMins);
        dest.writeInt(travelDistanceKm);
        dest.writeInt(numberOfReceiptsUploaded);
        dest.writeInt(garageToGarageTimeMins);
        dest.writeInt(garageTravelDistanceKm);
        // Each boolean becomes byte 1 for true and 0 for false.
        dest.writeByte((byte) (flag ? 1 : 0));
        dest.writeByte((byte) (displayDutyAmount ? 1 : 0));
        dest.writeByte((byte) (HardCopySubmittedYN ? 1 : 0));
        dest.writeByte((byte) (displayRevenueSharingSummary ? 1 : 0));
        dest.writeByte((byte) (allowDisputeInRevenueSharing ? 1 : 0));
        dest.writeByte((byte) (ShowQRCodeYN ? 1 : 0));
        dest.writeByte((byte) (SMEClientYN ? 1 : 0));
        dest.writeByte((byte) (CashYN ? 1 : 0));
        dest.writeDouble(totalCost);
        dest.writeString(revenueSharingSummary);
    }

    @Override
    public String toString() {
        // Lists each declared field name and value via reflection, so added fields appear here
        // without editing this method.
        return ToStringBuilder.reflectionToString(this);
    }
}
