package com.lanbebex.carzonrent.util;

import android.location.Location;

/**
 * Keys and sentinels shared across the app, and the few app-wide flags the screens, services and
 * workers read and write.
 */
public class Constants {

    /**
     * Intent extra sent to LanbeBexService to stop it; the extra carries this same text as its
     * value.
     */
    public static final String STOP_LANBEBEX_SERVICE = "STOP_LANBEBEX_SERVICE";

    /** Sent as the ride PIN when the duty needs none; a duty whose RidePin equals it skips the PIN. */
    public static final String RIDE_PIN_NOT_REQUIRED = "NOT_REQUIRED";

    /** Sent as the guest's mobile number when the duty does not ask for it at the end. */
    public static final String CONTACT_NOT_REQUIRED = "NOT_REQUIRED";

    /** Whether SendLocationAsync posts the location it is given. */
    public static boolean IS_SEND_LOCATION_ASYNC = false;

    /** True while a duty slip is on screen, so no other slip is started. */
    public static boolean IS_DUTY_SLIP_SHOWING = false;

    /** When the last duty slip was put on screen, in epoch milliseconds. */
    public static long LAST_DUTY_SLIP_SHOWN_TIME = 0L;

    /** True when a service was stopped on purpose (logout, GPS off), false once it runs again. */
    public static boolean KEY_MANUAL_SERVICE_INTERVENTION = false;

    /** The state of the GPS fix as the location service last saw it. */
    public static RentMeterEnums.LanbeBexGPSStatus KEY_GPS_STATUS = RentMeterEnums.LanbeBexGPSStatus.OFF;

    /** The last fix of the fused location provider. */
    public static Location FUSED_LOCATION = null;

    /** The chauffeur's availability sent with a DRM alert: "Available", "On Leave" or "Outstation". */
    public static String CheckAvailibilty = "Available";
}
