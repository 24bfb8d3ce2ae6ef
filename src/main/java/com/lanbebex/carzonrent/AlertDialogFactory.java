/*
 * Builds and shows the app's custom alert dialogs and reports the user's choice back through a
 * DialogCallbackListener: onSuccess with a string, onCancel, or odometerReading to ask the caller
 * for an odometer photo. Every show method inflates a layout, wires its buttons, then stores the
 * created dialog in one shared field that the button handlers dismiss at click time, so they close
 * the most recently created dialog. The odometer dialog checks the typed reading against a
 * previous value and session flags, may switch to an in-dialog confirmation step, and then chains
 * into the single-button dialog to confirm the submission.
 */
package com.lanbebex.carzonrent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.listener.DialogCallbackListener;
import com.lanbebex.carzonrent.session.SessionManager;

public class AlertDialogFactory {

    /**
     * Session store fetched in the odometer dialog and kept as a field because its submit and
     * confirm handlers read flags and save the entered value through it after the method has
     * returned.
     */
    private SessionManager sessionManager;
    /**
     * Last dialog created by any show method. Handlers dismiss through this field, not a local, so
     * if two dialogs from one instance are open, the buttons of either close the newer one.
     */
    private AlertDialog dialog = null;

    /**
     * Dialog build with two button
     * and return success on first button and return cancel on second button
     *
     * @param context           Activity context.
     * @param title             Alert dialog title
     * @param message           Alert dialog message
     * @param extra             Extra Data
     * @param onClickListener   Listener for return success and onCancel
     */

    public void showDialogDoubleOption(Context context, String title, String message, final String extra, final DialogCallbackListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Not cancellable, so back presses and outside taps are ignored and the dialog only closes
        // through its two buttons, each of which reports to the listener.
        builder.setCancelable(false);
        // Inflate the custom layout/view
        View alertCustomdialog = inflater.inflate(R.layout.custom_alert_dialog_two_btn, null);
        // The title id comes from the butterknife R class; findViewById returns null when the
        // inflated layout has no view with that id, and the setText call below would then throw.
        TextView titleV = (TextView) alertCustomdialog.findViewById(butterknife.R.id.title);
        TextView messageV = (TextView) alertCustomdialog.findViewById(R.id.message_view);
        titleV.setText(title);
        messageV.setText(message);
        TextView ok = (TextView) alertCustomdialog.findViewById(R.id.ok);
        TextView cancel = (TextView) alertCustomdialog.findViewById(R.id.cancel);

        // Dismiss runs before the callback, so if the listener opens another dialog from this
        // instance, the field still points at this dialog when dismiss is called.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClickListener.onSuccess(extra);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClickListener.onCancel();
            }
        });

        builder.setView(alertCustomdialog);

        // The handlers above read the dialog field only when clicked, so they rely on it being
        // assigned here, after wiring and before show.
        dialog = builder.create();
        dialog.show();

    }


    /**
     * Dialog build with two button
     * and return success on first button and return cancel on second button
     *
     * @param context           Activity context.
     * @param title             Alert dialog title
     * @param message           Alert dialog message
     * @param extra             Extra Data
     * @param onClickListener   Listener for return success and onCancel
     */

    public void showDialogDoubleOption(Context context, String title, String message, final String extra, final DialogCallbackListener onClickListener, int noWifi) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setCancelable(false);
        // Inflate the custom layout/view
        View alertCustomdialog = inflater.inflate(R.layout.custom_alert_dialog_with_image, null);
        TextView titleV = (TextView) alertCustomdialog.findViewById(butterknife.R.id.title);
        TextView messageV = (TextView) alertCustomdialog.findViewById(R.id.message_view);
        ImageView imageViewSet = (ImageView) alertCustomdialog.findViewById(R.id.image_done);
        // Any positive noWifi picks the warning icon; zero or a negative value picks the done
        // icon, so 1 shows the warning and 0 shows the done mark.
        if (noWifi > 0) {
            imageViewSet.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_warning_black_24dp));
        }else {
            imageViewSet.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_done_black_24dp));

        }
        titleV.setText(title);
        messageV.setText(message);
        TextView ok = (TextView) alertCustomdialog.findViewById(R.id.ok);
        TextView cancel = (TextView) alertCustomdialog.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClickListener.onSuccess(extra);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClickListener.onCancel();
            }
        });

        builder.setView(alertCustomdialog);

        dialog = builder.create();
        dialog.show();

    }

    /**
     * Dialog build with two button
     * and return success on first button and return cancel on second button
     *
     * @param context           Activity context.
     * @param title             Alert dialog title
     * @param message           Alert dialog message
     * @param firstBtn          First button text
     * @param extra             Extra Data
     * @param onClickListener   Listener for return success and onCancel
     */

    public void showDialogDoubleOption(Context context, String title, String message, String firstBtn, final String extra, final DialogCallbackListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Unlike the other two-button overloads this one is cancellable but sets no cancel
        // listener, so a back press or outside tap closes it without calling onSuccess or
        // onCancel.
        builder.setCancelable(true);
        // Inflate the custom layout/view
        View alertCustomdialog = inflater.inflate(R.layout.custom_alert_dialog_two_btn, null);
        TextView titleV = (TextView) alertCustomdialog.findViewById(butterknife.R.id.title);
        TextView messageV = (TextView) alertCustomdialog.findViewById(R.id.message_view);
        titleV.setText(title);
        messageV.setText(message);
        TextView ok = (TextView) alertCustomdialog.findViewById(R.id.ok);
        // Only the confirm button's label is replaced; the cancel button keeps the text from the
        // layout.
        ok.setText(firstBtn);
        TextView cancel = (TextView) alertCustomdialog.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClickListener.onSuccess(extra);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClickListener.onCancel();
            }
        });

        builder.setView(alertCustomdialog);

        dialog = builder.create();
        dialog.show();

    }


    /**
     * Dialog build with one button
     * and return success on button
     *
     * @param context           Activity context.
     * @param title             Alert dialog title
     * @param message           Alert dialog message
     * @param extra             Extra Data
     * @param onClickListener   Listener for return success and onCancel
     */

    public void showDialogForSingleOption(final Context context, String title, String message, final String extra, final DialogCallbackListener onClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Closing by back or outside tap goes through the OnCancelListener set below and reports
        // onCancel, while the button uses dismiss(), which does not fire that listener, so a tap
        // reports only onSuccess.
        builder.setCancelable(true);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertCustomdialog = inflater.inflate(R.layout.custom_alert_dialog_signle_btn, null);
        builder.setView(alertCustomdialog);
        TextView titleV = (TextView) alertCustomdialog.findViewById(R.id.title_view);
        // The message id comes from the CameraX view library's R class, so this layout must
        // contain a view with that id or the setText below throws.
        TextView messageV = (TextView) alertCustomdialog.findViewById(androidx.camera.view.R.id.message);
        messageV.setText(message);
        titleV.setText(title);
        Button but = (Button) alertCustomdialog.findViewById(R.id.ok);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The button accepts a null listener and then just closes the dialog.
                if (onClickListener != null) {
                    onClickListener.onSuccess(extra);
                }
            }
        });
        dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onClickListener.onCancel();
            }
        });
        dialog.show();
    }


    private SessionManager mSessionManager;


    /**
     * Last typed reading, kept as text so the confirmation message quotes exactly what was
     * entered; shared between the submit handler and the Ok button of the over-200 step.
     */
    private String mOdometerValue;
    /**
     * Value handed to the session and the confirmation dialog: the raw reading on the pickup
     * screen or when extra is -1, otherwise the kilometres since the previous reading.
     */
    private long distanceTravelled = 0;

    /**
     * Dialog build with one edittext and one button
     * match start and end odometer value and return
     *
     * @param context           Activity context.
     * @param extra             Previous odometer value, or -1 if there is none
     * @param onClickListener   Listener for return edit text value
     */
    public void showDialogForSingleOption(final Context context, final long extra, final DialogCallbackListener onClickListener, final boolean isFromPickScreen, final String mBookingID) {
        // extra is the previous reading or -1, isFromPickScreen chooses between checking a pickup
        // reading and computing the trip distance, and mBookingID is compared with the session
        // booking to choose the previous reading that is displayed.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.trip_odometer_dialog_layout, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(view);

        final EditText inputOdometerReading = view.findViewById(R.id.inputOdometerReading);
        final TextView messageV = view.findViewById(R.id.message_view);
        final LinearLayout enterOdometerLayout = view.findViewById(R.id.enterOdometerLayout);
        final LinearLayout odometerAlertLayout = view.findViewById(R.id.odometerAlertLayout);
        final TextView messageV1 = view.findViewById(R.id.alert_message_view);
        final Button cancel = view.findViewById(R.id.btnCancel);
        final Button ok = view.findViewById(R.id.btnOk);
        final Button uploadOdometer = view.findViewById(R.id.uploadOdometer);
        sessionManager = SessionManager.getInstance(context);

        // These three session values only drive the informational message; every numeric check
        // below uses extra, not the stored odometer.
        boolean isBackFromPreviousScreen = sessionManager.getBookingStatus();
        String mPassengerBoardedOdometer = sessionManager.getBookingId();
        String mOdometer = sessionManager.getOdometer();

        // Visibility is fixed here from the session flag; the submit handler reads it later to
        // decide whether a photo step is part of the flow.
        if (sessionManager.getOdometerStatus()) {
            uploadOdometer.setVisibility(View.VISIBLE);
        } else {
            uploadOdometer.setVisibility(View.GONE);
        }

        // When the booking status flag is set and the session booking id matches mBookingID
        // ignoring case, the message quotes the odometer saved in the session; otherwise it quotes
        // extra, and with extra equal to -1 it is hidden.
        String mBoardedOdometer = "PassengerPick odometer reading: " + mOdometer;
        /*
         * from pickup screen when user click in the back previous screen and open the odometer alert again
         */
        if (isBackFromPreviousScreen && mPassengerBoardedOdometer.equalsIgnoreCase(mBookingID)) {
            messageV.setVisibility(View.VISIBLE);
            if (isFromPickScreen)
                messageV.setText("Previous odometer reading: " + mOdometer);
            else
                messageV.setText(mBoardedOdometer);
        } else {
            if (extra != -1) {
                messageV.setVisibility(View.VISIBLE);
                if (isFromPickScreen)
                    messageV.setText(String.format("Previous odometer reading: %d", extra));
                else
                    messageV.setText(String.format("PassengerPick odometer reading: %d", extra));
            } else
                messageV.setVisibility(View.GONE);
        }

        final Button submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three paths share the same checks: start-odometer flag with upload shown,
                // end-odometer flag with upload shown, and the rest, where a visible upload button
                // only shows a reminder.
                if (sessionManager.getStartOdometerStatus() && uploadOdometer.getVisibility() == View.VISIBLE) {
                    mOdometerValue = String.valueOf(inputOdometerReading.getText());
                    // Blank input becomes empty and Long.parseLong throws on it, so it ends in the
                    // invalid-reading toast; text with surrounding spaces is not trimmed and also
                    // fails to parse.
                    if (mOdometerValue.trim().isEmpty())
                        mOdometerValue = "";
                    // More than 8 characters is refused before parsing, which keeps Long.parseLong
                    // well inside the long range.
                    if (mOdometerValue.length() > 8) {
                        Toast.makeText(context, R.string.cannot_enter_more_then_8_digit, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        distanceTravelled = Long.parseLong(mOdometerValue);
                        // The limit is inclusive: 1000000 is accepted, 1000001 is refused.
                        if (distanceTravelled > 1000000) {
                            Toast.makeText(context, "Odometer reading must be less than 10 lac KM", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }catch (NumberFormatException e)
                    {
                        Toast.makeText(context, "Invalid odometer reading", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // With extra equal to -1 there is no previous reading, so no ordering or
                    // distance check runs and distanceTravelled stays the raw reading.
                    if (extra != -1) {
                        if (isFromPickScreen) {
                            // Both screens refuse a reading below the previous one and differ only
                            // in toast text; an equal reading passes this check.
                            if (extra > distanceTravelled) {
                                Toast.makeText(context, "Entered value is lesser than previous odometer reading", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            if (extra > distanceTravelled) {
                                Toast.makeText(context, R.string.entered_value_less_than_start_odometer, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (!isFromPickScreen) {
                            // Trip distance is the difference: previous 12000 and entry 12150 give
                            // 150, which passes; entry 17500 gives 5500, above 5000, and is
                            // refused; entry 12000 gives 0 and hits the equality check.
                            long distance = distanceTravelled - extra;
                            if (distance > 5000) {
                                Toast.makeText(context, R.string.cannot_be_more, Toast.LENGTH_SHORT).show();
                                return;
                            } else if (distanceTravelled == extra) {
                                Toast.makeText(context, "Start and End odometer reading cannot be equal.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // From here distanceTravelled holds kilometres driven, not the
                            // odometer reading.
                            distanceTravelled = distance;
                        }
                    }

                    // On pickup the reading is saved at once, with no 200 check, and the flow
                    // moves straight to the confirmation dialog.
                    if (isFromPickScreen) {
                        // Dismissing before the nested show matters: showDialogForSingleOption
                        // overwrites the dialog field, so the reverse order would close the new
                        // confirmation and leave this dialog open.
                        dialog.dismiss();
                        sessionManager.setUserOdometer(String.valueOf(distanceTravelled));
                        // The confirmation reuses the same listener, so its onSuccess receives
                        // distanceTravelled as text and a cancel there reports onCancel.
                        showDialogForSingleOption(context, "Odometer reading submission", context.getString(R.string.are_you_sure_submit) + mOdometerValue + context.getString(R.string.km_odometer_reading), distanceTravelled + "", onClickListener);
                    } else {
                        // Above 200 the dialog stays open and swaps to the in-dialog alert until
                        // Ok or Cancel is pressed; for example 300 shows the alert and 150 goes
                        // straight to confirmation. With extra equal to -1 this compares the raw
                        // reading.
                        if (distanceTravelled > 200 && !isFromPickScreen) {
                            enterOdometerLayout.setVisibility(View.GONE);
                            odometerAlertLayout.setVisibility(View.VISIBLE);
                            messageV1.setText("You are entering the total km for this booking as " + distanceTravelled + ". Are you sure?");
                        } else {
                            if (!isFromPickScreen) {
                                sessionManager.setUserOdometer(String.valueOf(distanceTravelled));
                                dialog.dismiss();
                                // In this branch and the last one the value passed on has a
                                // leading space, for example " 150"; the pickup path and the
                                // end-odometer branch pass it without one.
                                showDialogForSingleOption(context, "Odometer reading submission", context.getString(R.string.are_you_sure_submit) + mOdometerValue + context.getString(R.string.km_odometer_reading), " " + distanceTravelled, onClickListener);
                            }
                        }
                    }
                } else if (sessionManager.getEndOdometerStatus() && uploadOdometer.getVisibility() == View.VISIBLE) {
                    // Same steps as the start-odometer branch above; a change to any limit or
                    // message has to be made in all three branches.
                    mOdometerValue = String.valueOf(inputOdometerReading.getText());
                    if (mOdometerValue.trim().isEmpty())
                        mOdometerValue = "";
                    if (mOdometerValue.length() > 8) {
                        Toast.makeText(context, R.string.cannot_enter_more_then_8_digit, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        distanceTravelled = Long.parseLong(mOdometerValue);
                        if (distanceTravelled > 1000000) {
                            Toast.makeText(context, "Odometer reading must be less than 10 lac KM", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }catch (NumberFormatException e)
                    {
                        Toast.makeText(context, "Invalid odometer reading", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (extra != -1) {
                        if (isFromPickScreen) {
                            if (extra > distanceTravelled) {
                                Toast.makeText(context, "Entered value is lesser than previous odometer reading", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            if (extra > distanceTravelled) {
                                Toast.makeText(context, R.string.entered_value_less_than_start_odometer, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (!isFromPickScreen) {
                            long distance = distanceTravelled - extra;
                            if (distance > 5000) {
                                Toast.makeText(context, R.string.cannot_be_more, Toast.LENGTH_SHORT).show();
                                return;
                            } else if (distanceTravelled == extra) {
                                Toast.makeText(context, "Start and End odometer reading cannot be equal.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            distanceTravelled = distance;
                        }
                    }

                    if (isFromPickScreen) {
                        dialog.dismiss();
                        sessionManager.setUserOdometer(String.valueOf(distanceTravelled));
                        showDialogForSingleOption(context, "Odometer reading submission", context.getString(R.string.are_you_sure_submit) + mOdometerValue + context.getString(R.string.km_odometer_reading), distanceTravelled + "", onClickListener);
                    } else {
                        if (distanceTravelled > 200 && !isFromPickScreen) {
                            enterOdometerLayout.setVisibility(View.GONE);
                            odometerAlertLayout.setVisibility(View.VISIBLE);
                            messageV1.setText("You are entering the total km for this booking as " + distanceTravelled + ". Are you sure?");
                        } else {
                            if (!isFromPickScreen) {
                                sessionManager.setUserOdometer(String.valueOf(distanceTravelled));
                                dialog.dismiss();
                                showDialogForSingleOption(context, "Odometer reading submission", context.getString(R.string.are_you_sure_submit) + mOdometerValue + context.getString(R.string.km_odometer_reading), distanceTravelled + "", onClickListener);
                            }
                        }
                    }
                } else {
                    // With the upload button visible but neither odometer flag set, only a
                    // reminder toast appears and the typed value is ignored.
                    if (uploadOdometer.getVisibility() == View.VISIBLE)
                        Toast.makeText(context, "Upload odometer image ", Toast.LENGTH_LONG).show();
                    else {
                        // No photo step on this path: the reading is checked exactly as in the two
                        // branches above.
                        mOdometerValue = String.valueOf(inputOdometerReading.getText());
                        if (mOdometerValue.trim().isEmpty())
                            mOdometerValue = "";
                        if (mOdometerValue.length() > 8) {
                            Toast.makeText(context, R.string.cannot_enter_more_then_8_digit, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            distanceTravelled = Long.parseLong(mOdometerValue);
                            if (distanceTravelled > 1000000) {
                                Toast.makeText(context, "Odometer reading must be less than 10 lac KM", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }catch (NumberFormatException e)
                        {
                            Toast.makeText(context, "Invalid odometer reading", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (extra != -1) {
                            if (isFromPickScreen) {
                                if (extra > distanceTravelled) {
                                    Toast.makeText(context, "Entered value is lesser than previous odometer reading", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                if (extra > distanceTravelled) {
                                    Toast.makeText(context, R.string.entered_value_less_than_start_odometer, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if (!isFromPickScreen) {
                                long distance = distanceTravelled - extra;
                                if (distance > 5000) {
                                    Toast.makeText(context, R.string.cannot_be_more, Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (distanceTravelled == extra) {
                                    Toast.makeText(context, "Start and End odometer reading cannot be equal.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                distanceTravelled = distance;
                            }
                        }

                        if (isFromPickScreen) {
                            dialog.dismiss();
                            sessionManager.setUserOdometer(String.valueOf(distanceTravelled));
                            showDialogForSingleOption(context, "Odometer reading submission", context.getString(R.string.are_you_sure_submit) + mOdometerValue + context.getString(R.string.km_odometer_reading), distanceTravelled + "", onClickListener);
                        } else {
                            if (distanceTravelled > 200 && !isFromPickScreen) {
                                enterOdometerLayout.setVisibility(View.GONE);
                                odometerAlertLayout.setVisibility(View.VISIBLE);
                                messageV1.setText("You are entering the total km for this booking as " + distanceTravelled + ". Are you sure?");
                            } else {
                                if (!isFromPickScreen) {
                                    sessionManager.setUserOdometer(String.valueOf(distanceTravelled));
                                    dialog.dismiss();
                                    showDialogForSingleOption(context, "Odometer reading submission", context.getString(R.string.are_you_sure_submit) + mOdometerValue + context.getString(R.string.km_odometer_reading), " " + distanceTravelled, onClickListener);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Leaves the over-200 alert and shows the entry field again without closing the dialog;
        // the typed text is kept.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterOdometerLayout.setVisibility(View.VISIBLE);
                odometerAlertLayout.setVisibility(View.GONE);
            }
        });

        // Confirms the over-200 distance using the fields stored by the last submit, then follows
        // the same save, dismiss and confirm order as the direct path.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionManager.setUserOdometer(String.valueOf(distanceTravelled));
                dialog.dismiss();
                showDialogForSingleOption(context, "Odometer reading submission", context.getString(R.string.are_you_sure_submit) + mOdometerValue + context.getString(R.string.km_odometer_reading), distanceTravelled + "", onClickListener);
            }
        });

        // Clears the typed reading and asks the listener to capture an odometer photo; this dialog
        // stays open.
        uploadOdometer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputOdometerReading.setText(null);
                onClickListener.odometerReading();
            }
        });

        dialog = builder.create();
        // Back press or outside tap reports onCancel; the button paths use dismiss(), which does
        // not fire this listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onClickListener.onCancel();
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Dialog build with one camera button which is used for asking the listener
     * to capture the odometer reading
     *
     * @param context           Activity context.
     * @param onClickListener   Listener for camera request and onCancel
     */
    public void showDialogForOpenCamera(final Context context, final DialogCallbackListener onClickListener) {
        // Back press or outside tap reports onCancel, while the button dismisses the dialog and
        // asks the listener for an odometer photo through odometerReading.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertCustomdialog = inflater.inflate(R.layout.camera_alert_dialog, null);
        builder.setView(alertCustomdialog);
        TextView titleV = (TextView) alertCustomdialog.findViewById(R.id.title_view);
        TextView messageV = (TextView) alertCustomdialog.findViewById(androidx.camera.view.R.id.message);
        Button but = (Button) alertCustomdialog.findViewById(R.id.ok);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissing first means that a dialog opened by the listener from this instance
                // replaces the field only after this one is closed.
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.odometerReading();
                }
            }
        });
        dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onClickListener.onCancel();
            }
        });
        dialog.show();
    }

}
