/*
 * Local ORMLite row for one chauffeur's onboarding documents. It holds licence number and validity
 * date, commercial badge number, police verification date, address and medical fitness, each
 * paired with a state string, plus states for the driver image and the resume. Every column except
 * the generated id is optional text, so a partly filled record can be saved and completed later.
 */
package com.lanbebex.carzonrent.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "on_board_chauffeur")
public class OnBoardChauffeur {

    /**
     * The id is generated while it is 0; a nonzero id set beforehand is inserted as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    /**
     * Column names come from the field names, so renaming a field detaches it from data already
     * stored under the old name.
     */
    @DatabaseField
    private String licenseNumber;

    /**
     * Kept as the text it was given. Nothing here parses or compares it, so an expiry check has to
     * parse the string first.
     */
    @DatabaseField
    private String validityDate;

    /**
     * Like every state field in this row, licenseState is free text; no set of allowed values is
     * enforced.
     */
    @DatabaseField
    private String licenseState;

    @DatabaseField
    private String commercialBadgeNumber;

    @DatabaseField
    private String commercialBadgeState;

    /**
     * driveImageState and driverResumeState have no value field beside them in this row; they hold
     * only the state.
     */
    @DatabaseField
    private String driveImageState;

    @DatabaseField
    private String policeVerificationDate;

    @DatabaseField
    private String policeVerificationState;

    /**
     * Holds the address text itself; chauffeurAddressState holds the state that goes with it.
     */
    @DatabaseField
    private String chauffeurAddress;

    @DatabaseField
    private String chauffeurAddressState;

    /**
     * A plain string like the dates, not a boolean, so its content is whatever the caller stored.
     */
    @DatabaseField
    private String medicalFitness;

    @DatabaseField
    private String medicalFitnessState;

    @DatabaseField
    private String driverResumeState;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getValidityDate() {
        return validityDate;
    }

    public void setValidityDate(String validityDate) {
        this.validityDate = validityDate;
    }

    public String getLicenseState() {
        return licenseState;
    }

    public void setLicenseState(String licenseState) {
        this.licenseState = licenseState;
    }

    public String getCommercialBadgeNumber() {
        return commercialBadgeNumber;
    }

    public void setCommercialBadgeNumber(String commercialBadgeNumber) {
        this.commercialBadgeNumber = commercialBadgeNumber;
    }

    public String getCommercialBadgeState() {
        return commercialBadgeState;
    }

    public void setCommercialBadgeState(String commercialBadgeState) {
        this.commercialBadgeState = commercialBadgeState;
    }

    public String getDriveImageState() {
        return driveImageState;
    }

    public void setDriveImageState(String driveImageState) {
        this.driveImageState = driveImageState;
    }

    public String getPoliceVerificationDate() {
        return policeVerificationDate;
    }

    public void setPoliceVerificationDate(String policeVerificationDate) {
        this.policeVerificationDate = policeVerificationDate;
    }

    public String getPoliceVerificationState() {
        return policeVerificationState;
    }

    public void setPoliceVerificationState(String policeVerificationState) {
        this.policeVerificationState = policeVerificationState;
    }

    public String getChauffeurAddress() {
        return chauffeurAddress;
    }

    public void setChauffeurAddress(String chauffeurAddress) {
        this.chauffeurAddress = chauffeurAddress;
    }

    public String getChauffeurAddressState() {
        return chauffeurAddressState;
    }

    public void setChauffeurAddressState(String chauffeurAddressState) {
        this.chauffeurAddressState = chauffeurAddressState;
    }


    public String getMedicalFitness() {
        return medicalFitness;
    }

    public void setMedicalFitness(String medicalFitness) {
        this.medicalFitness = medicalFitness;
    }

    public String getMedicalFitnessState() {
        return medicalFitnessState;
    }

    public void setMedicalFitnessState(String medicalFitnessState) {
        this.medicalFitnessState = medicalFitnessState;
    }



    public String getDriverResumeState() {
        return driverResumeState;
    }

    public void setDriverResumeState(String driverResumeState) {
        this.driverResumeState = driverResumeState;
    }

    /**
     * The output includes every field by reflection, the address among them, which matters when
     * this is written to logs.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
