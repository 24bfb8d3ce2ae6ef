/*
 * Keeps a few app flags and booking identifiers in one private SharedPreferences file behind a
 * lazily created singleton. Each getter returns false or null when its key was never written. Each
 * setter writes with apply, so later reads see the value at once while the disk write happens in
 * the background.
 */
package com.lanbebex.carzonrent.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
    private static SharedPreference sInstance = null;
    private Context context;



    public final String APP_LAUNCH = "app_launch";
    public final String APP_CHARGING_SLOT_BOOKING_STATUS = "charging_slot_booking_status";
    public final String APP_CHARGING_BOOKING_STATUS = "charging_booking_status";




    public final String APP_SLOT_MESSAGE = "app_slot_message";
    public final String APP_SLOT_ID = "app_slot_id";
    public final String APP_EVSE_ID = "app_evse_id";
    public final String APP_LOCATION_ID = "app_location_id";

    private final String PREFS_NAME = "NVRPrefsFile";
    private SharedPreferences settings;


    private SharedPreference(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        settings = context.getSharedPreferences(PREFS_NAME, 0);
    }



    /**
     * Returns null only when no instance exists yet and context is null; once the instance is
     * created, the first context is kept and later arguments are ignored.
     */
    public static SharedPreference getInstance(Context context) {
        if (sInstance == null) {
            if (context == null)
                return null;
            sInstance = new SharedPreference(context);
        }
        return sInstance;
    }
    public boolean getIsAppLaunchFirstTime()
    {
        // Defaults to false, so a fresh install reports false until setIsAppLaunchFirstTime writes
        // a value.
        return settings.getBoolean(APP_LAUNCH, false);
    }
    public void setIsAppLaunchFirstTime(boolean value)
    {
        settings.edit().putBoolean(APP_LAUNCH, value).apply();
    }
    public String getSlotMessage() {
        // The null default lets callers tell an unset slot message from an empty one.
        return settings.getString(APP_SLOT_MESSAGE, null);
    }
    public void setSlotMessage(String value) {
        settings.edit().putString(APP_SLOT_MESSAGE, value).apply();
    }
    public String getSlotId() {
        return settings.getString(APP_SLOT_ID, null);
    }
    public void setSlotId(String value) {
        settings.edit().putString(APP_SLOT_ID, value).apply();
    }
    public String getEVSEID() {
        return settings.getString(APP_EVSE_ID, null);
    }
    public void setEVSEID(String value) {
        settings.edit().putString(APP_EVSE_ID, value).apply();
    }
    public String getLocationId() {
        return settings.getString(APP_LOCATION_ID, null);
    }
    public void setLocationId(String value) {
        settings.edit().putString(APP_LOCATION_ID, value).apply();
    }
    /**
     * Both booking-status flags default to false when never stored.
     */
    public boolean getChargingSlotBookingStatus()
    {
        return settings.getBoolean(APP_CHARGING_SLOT_BOOKING_STATUS, false);
    }
    public void setChargingSlotBookingStatus(boolean value)
    {
        settings.edit().putBoolean(APP_CHARGING_SLOT_BOOKING_STATUS, value).apply();
    }
    public boolean getChargingBookingStatus()
    {
        return settings.getBoolean(APP_CHARGING_BOOKING_STATUS, false);
    }
    public void setChargingBookingStatus(boolean value)
    {
        settings.edit().putBoolean(APP_CHARGING_BOOKING_STATUS, value).apply();
    }
}
