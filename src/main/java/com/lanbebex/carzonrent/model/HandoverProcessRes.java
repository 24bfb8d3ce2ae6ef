/*
 * Holds a chauffeur ID, name and phone, plus an OTP, its message and an OTPSent flag, each bound
 * to the JSON key in its annotation. It implements Serializable, so it can travel through Java
 * serialization, for example as an Intent extra.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HandoverProcessRes implements Serializable {

    /**
     * This is the only private field. The other five are public, so they can be read or set
     * directly as well as through their getters and setters.
     */
    @SerializedName("ChauffeurID")
    private int ChauffeurID;

    @SerializedName("ChauffeurName")
    public String ChauffeurName;

    @SerializedName("Phone")
    public String Phone;

    @SerializedName("OTP")
    public String OTP;

    @SerializedName("OTPMessage")
    public String OTPMessage;

    /**
     * This is a plain boolean, so a missing OTPSent key reads as false.
     */
    @SerializedName("OTPSent")
    public boolean OTPSent;

    public int getChauffeurID() {
        return ChauffeurID;
    }

    public void setChauffeurID(int chauffeurID) {
        ChauffeurID = chauffeurID;
    }

    public String getChauffeurName() {
        return ChauffeurName;
    }

    public void setChauffeurName(String chauffeurName) {
        ChauffeurName = chauffeurName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getOTP() {
        return OTP;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }

    public String getOTPMessage() {
        return OTPMessage;
    }

    public void setOTPMessage(String OTPMessage) {
        this.OTPMessage = OTPMessage;
    }

    public boolean isOTPSent() {
        return OTPSent;
    }

    public void setOTPSent(boolean OTPSent) {
        this.OTPSent = OTPSent;
    }
}
