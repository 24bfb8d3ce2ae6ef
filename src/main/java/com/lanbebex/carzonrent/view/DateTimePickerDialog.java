/*
 * Shows a dialog with a date picker above a time picker, both seeded from one calendar, and turns
 * the picked values into a fresh Calendar when "Set" is tapped. The constructor builds the whole
 * dialog and its listeners once. show() then only displays it, so the pickers keep whatever the
 * user last chose between shows.
 */
package com.lanbebex.carzonrent.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.DateTimeChangeListener;
import com.lanbebex.carzonrent.listener.DateTimeDismissListener;

import java.util.Calendar;

/**
 * A dialog that picks a date and a time together. It opens on the given calendar (or now), and
 * "Set" hands a new Calendar with the picked date and time to the change listener. The dismiss
 * listener hears every close, whether the value was set or not.
 */
public class DateTimePickerDialog {

    private final AlertDialog mDialog;
    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;

    public DateTimePickerDialog(Context context, Calendar initial,
                                final DateTimeChangeListener onChange,
                                final DateTimeDismissListener onDismiss) {
        // Only year, month, day, hour and minute are read from this copy, so any seconds or
        // milliseconds of the given calendar never reach the pickers.
        Calendar start = initial != null ? (Calendar) initial.clone() : Calendar.getInstance();

        mDatePicker = new DatePicker(context);
        // DatePicker months count from 0, as Calendar.MONTH does, so the value passes through
        // unchanged.
        mDatePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));

        mTimePicker = new TimePicker(context);
        // HOUR_OF_DAY is 0 to 23, the range setHour takes whether the picker shows 12- or 24-hour
        // time.
        mTimePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setMinute(start.get(Calendar.MINUTE));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(mDatePicker);
        content.addView(mTimePicker);
        // The scroll view keeps both pickers reachable when the screen is too short to show them
        // together.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);

        mDialog = new AlertDialog.Builder(context)
                .setView(scrollView)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        // Clearing drops the current time's seconds and milliseconds, so picking
                        // 14:05 gives exactly 14:05:00.000.
                        picked.clear();
                        picked.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                                mTimePicker.getHour(), mTimePicker.getMinute(), 0);
                        LanbeBexLogger.getInstance().getLog().info("DateTimePickerDialog::picked::" + picked.getTime());
                        // With no change listener, "Set" only logs and closes.
                        if (onChange != null) {
                            onChange.onDateTimeChangeListener(picked);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Set on the created dialog, so it hears closes from both buttons, the back key and
        // outside taps alike.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismiss != null) {
                    onDismiss.onDismiss();
                }
            }
        });
    }

    public void show() {
        mDialog.show();
    }
}
