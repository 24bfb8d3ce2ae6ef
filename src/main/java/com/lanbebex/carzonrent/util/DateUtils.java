package com.lanbebex.carzonrent.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting for the on-boarding screens.
 */
public class DateUtils {

    private static final String LOCAL_DATE_TIME_PATTERN = "dd/MM/yyyy hh:mm a";

    private DateUtils() {
    }

    /**
     * Formats the calendar's instant in the device's time zone, for example
     * "05/03/2024 02:30 PM".
     */
    public static String getLocalDateTimeInString(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(LOCAL_DATE_TIME_PATTERN, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(calendar.getTime());
    }
}
