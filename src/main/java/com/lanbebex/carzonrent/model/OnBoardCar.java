/*
 * Local ORMLite row for one car's onboarding details: make, model, registration, the vendor's car
 * id, and for each document (RC, insurance, permit, fitness) a date string paired with a state
 * string, plus a state for the car photo. No column is marked not-null, so a row can be saved
 * while parts are still blank. Every value except the two int ids is kept as text.
 */
package com.lanbebex.carzonrent.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "on_board_car")
public class OnBoardCar {

    /**
     * Left at 0, the id is generated on insert. Set to a nonzero value, that value is inserted as
     * given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField
    private String carModel;
    @DatabaseField
    private String registrationNUmber;
    /**
     * Dates are stored as the strings they were given; nothing here parses or checks their format.
     * Comparing or sorting them therefore depends on the text format the caller used.
     */
    @DatabaseField
    private String rcDate;
    /**
     * Each State field sits beside the value it describes, for example vehicleRCState beside
     * rcDate. It is free text, and nothing in the class ties the two together.
     */
    @DatabaseField
    private String vehicleRCState;
    @DatabaseField
    private String insuranceExpiryDate;
    @DatabaseField
    private String vehicleInsuranceState;
    @DatabaseField
    private String permitDate;
    @DatabaseField
    private String vehiclePermitState;
    /**
     * An int column, so a car without a vendor car id reads back as 0 rather than null.
     */
    @DatabaseField
    private int vendorCarId;
    @DatabaseField
    private String carMake;
    @DatabaseField
    private String fitnessExpiryDate;
    @DatabaseField
    private String fitnessState;
    @DatabaseField
    private String carPhotoState;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }


    public String getRegistrationNUmber() {
        return registrationNUmber;
    }

    public void setRegistrationNUmber(String registrationNUmber) {
        this.registrationNUmber = registrationNUmber;
    }

    public String getRcDate() {
        return rcDate;
    }

    public void setRcDate(String rcDate) {
        this.rcDate = rcDate;
    }

    public String getVehicleRCState() {
        return vehicleRCState;
    }

    public void setVehicleRCState(String vehicleRCState) {
        this.vehicleRCState = vehicleRCState;
    }

    public String getInsuranceExpiryDate() {
        return insuranceExpiryDate;
    }

    public void setInsuranceExpiryDate(String insuranceExpiryDate) {
        this.insuranceExpiryDate = insuranceExpiryDate;
    }

    public String getVehicleInsuranceState() {
        return vehicleInsuranceState;
    }

    public void setVehicleInsuranceState(String vehicleInsuranceState) {
        this.vehicleInsuranceState = vehicleInsuranceState;
    }

    public String getPermitDate() {
        return permitDate;
    }

    public void setPermitDate(String permitDate) {
        this.permitDate = permitDate;
    }

    public String getVehiclePermitState() {
        return vehiclePermitState;
    }

    public void setVehiclePermitState(String vehiclePermitState) {
        this.vehiclePermitState = vehiclePermitState;
    }

    public int getVendorCarId() {
        return vendorCarId;
    }

    public void setVendorCarId(int vendorCarId) {
        this.vendorCarId = vendorCarId;
    }

    public String getCarMake() {
        return carMake;
    }

    public void setCarMake(String carMake) {
        this.carMake = carMake;
    }

    public String getFitnessExpiryDate() {
        return fitnessExpiryDate;
    }

    public void setFitnessExpiryDate(String fitnessExpiryDate) {
        this.fitnessExpiryDate = fitnessExpiryDate;
    }

    public String getFitnessState() {
        return fitnessState;
    }

    public void setFitnessState(String fitnessState) {
        this.fitnessState = fitnessState;
    }


    public String getCarPhotoState() {
        return carPhotoState;
    }

    public void setCarPhotoState(String carPhotoState) {
        this.carPhotoState = carPhotoState;
    }

    /**
     * Lists every field by reflection, so new fields show up in logs without editing this method.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
