/*
 * Carries two flags that say whether the today and tomorrow alert buttons should be shown; Gson
 * decodes them, and the object sits nested inside ExtraAdditionalChargeResponse.
 */
package com.lanbebex.carzonrent.model.extraadditionalcharges;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DRMAlertStatus {

    /**
     * Both flags are Boolean, so a missing key gives null; test them with Boolean.TRUE.equals
     * rather than by unboxing.
     */
    @SerializedName("DisplayTodayAlertButton")
    @Expose
    private Boolean displayTodayAlertButton;
    @SerializedName("DisplayTomorrowAlertButton")
    @Expose
    private Boolean displayTomorrowAlertButton;

    public Boolean getDisplayTodayAlertButton() {
        return displayTodayAlertButton;
    }

    public void setDisplayTodayAlertButton(Boolean displayTodayAlertButton) {
        this.displayTodayAlertButton = displayTodayAlertButton;
    }

    public Boolean getDisplayTomorrowAlertButton() {
        return displayTomorrowAlertButton;
    }

    public void setDisplayTomorrowAlertButton(Boolean displayTomorrowAlertButton) {
        this.displayTomorrowAlertButton = displayTomorrowAlertButton;
    }

}
