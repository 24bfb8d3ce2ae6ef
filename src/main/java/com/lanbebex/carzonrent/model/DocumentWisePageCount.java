/*
 * Holds eighteen integer counts, one per JSON key such as Fitness, PANCard or VendorAddressProof,
 * filled by Gson and passed between Android components as a Parcelable. A key missing from the
 * JSON leaves its count at 0. writeToParcel and the Parcel constructor, reached through CREATOR,
 * both go through the fields in alphabetical order rather than declaration order, and they must
 * keep the same order as each other.
 */
package com.lanbebex.carzonrent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DocumentWisePageCount implements Parcelable {
    @SerializedName("Fitness")
    private int fitness;
    @SerializedName("Address")
    private int address;
    @SerializedName("LicenseCopy")
    private int licenseCopy;
    @SerializedName("CommercialBatch")
    private int commercialBatch;
    @SerializedName("Agreement")
    private int agreement;
    @SerializedName("PANCardForm")
    private int panCardForm;
    @SerializedName("Permit")
    private int permit;
    @SerializedName("Medicalfitness")
    private int medicalfitness;
    @SerializedName("DriverPhoto")
    private int driverPhoto;
    @SerializedName("RegistrationCopy")
    private int registrationCopy;
    @SerializedName("CarPhoto")
    private int carPhoto;
    @SerializedName("CancelledCheque")
    private int cancelledCheque;
    @SerializedName("PoliceVerif")
    private int policeVerif;
    @SerializedName("Resume")
    private int resume;
    @SerializedName("PANCard")
    private int panCard;
    @SerializedName("InsuranceCopy")
    private int insuranceCopy;
    @SerializedName("RevenueSharing")
    private int revenueSharing;
    @SerializedName("VendorAddressProof")
    private int vendorAddressProof;

    /**
     * Makes eighteen readInt calls in the same alphabetical order as writeToParcel, from address
     * to vendorAddressProof. A new field must be added at the same position on both sides, or
     * every later count lands in the wrong field.
     */
    protected DocumentWisePageCount(Parcel in) {
        address = in.readInt();
        agreement = in.readInt();
        cancelledCheque = in.readInt();
        carPhoto = in.readInt();
        commercialBatch = in.readInt();
        driverPhoto = in.readInt();
        fitness = in.readInt();
        insuranceCopy = in.readInt();
        licenseCopy = in.readInt();
        medicalfitness = in.readInt();
        panCard = in.readInt();
        panCardForm = in.readInt();
        permit = in.readInt();
        policeVerif = in.readInt();
        registrationCopy = in.readInt();
        resume = in.readInt();
        revenueSharing = in.readInt();
        vendorAddressProof = in.readInt();
    }


    /**
     * Writes the counts as a flat run of eighteen ints with no names, so the position of each call
     * is the only thing that ties it to a field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(address);
        dest.writeInt(agreement);
        dest.writeInt(cancelledCheque);
        dest.writeInt(carPhoto);
        dest.writeInt(commercialBatch);
        dest.writeInt(driverPhoto);
        dest.writeInt(fitness);
        dest.writeInt(insuranceCopy);
        dest.writeInt(licenseCopy);
        dest.writeInt(medicalfitness);
        dest.writeInt(panCard);
        dest.writeInt(panCardForm);
        dest.writeInt(permit);
        dest.writeInt(policeVerif);
        dest.writeInt(registrationCopy);
        dest.writeInt(resume);
        dest.writeInt(revenueSharing);
        dest.writeInt(vendorAddressProof);
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild single objects and arrays from a
     * Parcel, so it must stay public, static and named this way.
     */
    public static final Creator<DocumentWisePageCount> CREATOR = new Creator<DocumentWisePageCount>() {
        @Override
        public DocumentWisePageCount createFromParcel(Parcel in) {
            return new DocumentWisePageCount(in);
        }

        @Override
        public DocumentWisePageCount[] newArray(int size) {
            return new DocumentWisePageCount[size];
        }
    };

    /**
     * Only address and resume have setters; every other count is set only by Gson or by the Parcel
     * constructor.
     */
    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public int getAgreement() {
        return agreement;
    }

    public int getCancelledCheque() {
        return cancelledCheque;
    }

    public int getCarPhoto() {
        return carPhoto;
    }


    public int getCommercialBatch() {
        return commercialBatch;
    }

    public int getDriverPhoto() {
        return driverPhoto;
    }

    public int getFitness() {
        return fitness;
    }

    public int getInsuranceCopy() {
        return insuranceCopy;
    }

    public int getLicenseCopy() {
        return licenseCopy;
    }

    public int getMedicalfitness() {
        return medicalfitness;
    }

    public int getPanCard() {
        return panCard;
    }

    public int getPanCardForm() {
        return panCardForm;
    }

    public int getPermit() {
        return permit;
    }

    public int getPoliceVerif() {
        return policeVerif;
    }

    public int getRegistrationCopy() {
        return registrationCopy;
    }

    public int getResume() {
        return resume;
    }

    public void setResume(int resume) {
        this.resume = resume;
    }

    public int getRevenueSharing() {
        return revenueSharing;
    }

    public int getVendorAddressProof() {
        return vendorAddressProof;
    }

    /**
     * Lists every field with its value through reflection, so all eighteen counts can be logged
     * without naming each one.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Returns 0 because the Parcel holds only ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
