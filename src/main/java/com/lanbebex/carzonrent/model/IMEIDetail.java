package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IMEIDetail {

    @SerializedName("DeviceID")
    @Expose
    private String deviceID;
    @SerializedName("IMEINoYN")
    @Expose
    private Boolean iMEINoYN;
    @SerializedName("VendorCarYN")
    @Expose
    private Boolean vendorCarYN;
    @SerializedName("RegistrationNumber")
    @Expose
    private String registrationNumber;
    @SerializedName("SimMobileNo")
    @Expose
    private Object simMobileNo;
    @SerializedName("ChaffaurName")
    @Expose
    private String chaffaurName;
    @SerializedName("ChaffaurMobile")
    @Expose
    private String chaffaurMobile;
    @SerializedName("VendorName")
    @Expose
    private String vendorName;
    @SerializedName("CarID")
    @Expose
    private Integer carID;
    @SerializedName("UserId")
    @Expose
    private Integer userId;

    /**
     * @return The deviceID
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * @param deviceID The DeviceID
     */
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * @return The iMEINoYN
     */
    public Boolean getIMEINoYN() {
        return iMEINoYN;
    }

    /**
     * @param iMEINoYN The IMEINoYN
     */
    public void setIMEINoYN(Boolean iMEINoYN) {
        this.iMEINoYN = iMEINoYN;
    }

    /**
     * @return The vendorCarYN
     */
    public Boolean getVendorCarYN() {
        return vendorCarYN;
    }

    /**
     * @param vendorCarYN The VendorCarYN
     */
    public void setVendorCarYN(Boolean vendorCarYN) {
        this.vendorCarYN = vendorCarYN;
    }

    /**
     * @return The registrationNumber
     */
    public String getRegistrationNumber() {
        return registrationNumber;
    }

    /**
     * @param registrationNumber The RegistrationNumber
     */
    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    /**
     * @return The simMobileNo
     */
    public Object getSimMobileNo() {
        return simMobileNo;
    }

    /**
     * @param simMobileNo The SimMobileNo
     */
    public void setSimMobileNo(Object simMobileNo) {
        this.simMobileNo = simMobileNo;
    }

    /**
     * @return The chaffaurName
     */
    public String getChaffaurName() {
        return chaffaurName;
    }

    /**
     * @param chaffaurName The ChaffaurName
     */
    public void setChaffaurName(String chaffaurName) {
        this.chaffaurName = chaffaurName;
    }

    /**
     * @return The chaffaurMobile
     */
    public String getChaffaurMobile() {
        return chaffaurMobile;
    }

    /**
     * @param chaffaurMobile The ChaffaurMobile
     */
    public void setChaffaurMobile(String chaffaurMobile) {
        this.chaffaurMobile = chaffaurMobile;
    }

    /**
     * @return The vendorName
     */
    public String getVendorName() {
        return vendorName;
    }

    /**
     * @param vendorName The VendorName
     */
    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * @return The carID
     */
    public Integer getCarID() {
        return carID;
    }

    /**
     * @param carID The CarID
     */
    public void setCarID(Integer carID) {
        this.carID = carID;
    }

    /**
     * @return The userId
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * @param userId The UserId
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
