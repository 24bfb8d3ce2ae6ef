/*
 * Gson target for a login reply: chauffeur and login IDs, device and car IDs, last odometer
 * reading, a success flag with failure message and HTTP status, a tracking permission, car,
 * chauffeur and login statuses, a version flag, a helpdesk number and a list of
 * ApplicationConfigurations. Every field has a plain getter and setter with no logic between them.
 * toString prints all fields by reflection.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class LoginResponse {

    @SerializedName("ChauffeurId")
    private int chauffeurId;

    @SerializedName("LoginId")
    private String loginId;

    /**
     * Bound to the lowercase key vendorCarYN but stored as text, so callers compare its string
     * value rather than test a boolean.
     */
    @SerializedName("vendorCarYN")
    private String VendorCarYN;

    @SerializedName("DeviceId")
    private String deviceId;

    /**
     * The car ID arrives as a String here, not an int.
     */
    @SerializedName("CarID")
    private String carID;

    @SerializedName("LastOdometerReading")
    private int lastOdometerReading;

    /**
     * Exposed as isSuccess() and setSuccess(); when the key is absent it defaults to false.
     */
    @SerializedName("IsSuccess")
    private boolean isSuccess;

    /**
     * Exposed through getIsTrackAllowed and setIsTrackAllowed rather than the isX naming.
     */
    @SerializedName("isTrackAllowed")
    private boolean isTrackAllowed;

    @SerializedName("FailureMessage")
    private String failureMessage;

    @SerializedName("HttpStatus")
    private int httpStatus;

    /**
     * Gson builds this list from the ApplicationConfigurations array. It stays null when the key
     * is absent, so callers should check before iterating.
     */
    @SerializedName("ApplicationConfigurations")
    private List<ApplicationConfigurations> applicationConfigurations;

    /**
     * Car and chauffeur statuses are raw int codes; this class gives them no meaning.
     */
    @SerializedName("CarStatus")
    private int carStatus;

    @SerializedName("ChauffeurStatus")
    private int chauffeurStatus;

    @SerializedName("LoginStatus")
    private String loginStatus;

    /**
     * Kept as a String, not parsed to a boolean, so its exact text is what callers see.
     */
    @SerializedName("ValidVersionYN")
    private String validVersionYN;

    /**
     * Filled from the DriverHelpdeskNumber key and returned by getCustomerCareNumber.
     */
    @SerializedName("DriverHelpdeskNumber")
    private String customerCareNumber;

    public boolean getIsTrackAllowed() {
        return isTrackAllowed;
    }

    public void setIsTrackAllowed(boolean isTrackAllowed) {
        this.isTrackAllowed = isTrackAllowed;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getVendorCarYN() {
        return VendorCarYN;
    }

    public void setVendorCarYN(String vendorCarYN) {
        VendorCarYN = vendorCarYN;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCarID() {
        return carID;
    }

    public void setCarID(String carID) {
        this.carID = carID;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public List<ApplicationConfigurations> getApplicationConfigurations() {
        return applicationConfigurations;
    }

    public void setApplicationConfigurations(List<ApplicationConfigurations> applicationConfigurations) {
        this.applicationConfigurations = applicationConfigurations;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getValidVersionYN() {
        return validVersionYN;
    }

    public void setValidVersionYN(String validVersionYN) {
        this.validVersionYN = validVersionYN;
    }

    public int getChauffeurId() {
        return chauffeurId;
    }

    public void setChauffeurId(int chauffeurId) {
        this.chauffeurId = chauffeurId;
    }

    public int getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(int carStatus) {
        this.carStatus = carStatus;
    }

    public int getChauffeurStatus() {
        return chauffeurStatus;
    }

    public void setChauffeurStatus(int chauffeurStatus) {
        this.chauffeurStatus = chauffeurStatus;
    }

    public int getLastOdometerReading() {
        return lastOdometerReading;
    }

    public void setLastOdometerReading(int lastOdometerReading) {
        this.lastOdometerReading = lastOdometerReading;
    }

    public String getCustomerCareNumber() {
        return customerCareNumber;
    }

    public void setCustomerCareNumber(String customerCareNumber) {
        this.customerCareNumber = customerCareNumber;
    }

    @Override
    public String toString() {
        // Lists every field and value through reflection, so new fields appear without changes
        // here.
        return ToStringBuilder.reflectionToString(this);
    }

}
