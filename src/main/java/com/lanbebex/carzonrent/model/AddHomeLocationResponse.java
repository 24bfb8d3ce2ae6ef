/*
 * Holds the server's reply to adding a home location, decoded by Gson from the IsSuccess and
 * MessageString keys. Setters let code build or adjust a reply directly.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

public class AddHomeLocationResponse {

    @SerializedName("IsSuccess")
    private boolean IsSuccess;

    @SerializedName("MessageString")
    private String MessageString;

    public String getMessageString() {
        return MessageString;
    }

    public void setMessageString(String messageString) {
        MessageString = messageString;
    }

    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setSuccess(boolean success) {
        IsSuccess = success;
    }
}
