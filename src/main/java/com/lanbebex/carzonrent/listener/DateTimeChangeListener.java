/*
 * Callback interface whose single method receives a Calendar when a date-time changes.
 */
package com.lanbebex.carzonrent.listener;

import java.util.Calendar;

public interface DateTimeChangeListener {
    void onDateTimeChangeListener(Calendar calendar);
}
