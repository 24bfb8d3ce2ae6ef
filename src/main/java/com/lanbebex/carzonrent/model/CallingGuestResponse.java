/*
 * Holds one string that Gson fills from the JSON key "d" of a reply.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

public class CallingGuestResponse {
    @SerializedName("d")
    private String d;

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }
}
