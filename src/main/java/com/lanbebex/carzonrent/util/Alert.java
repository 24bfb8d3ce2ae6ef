/*
 * Builds an alert dialog in code: a bold title row whose icon depends on the type, a message below
 * it, and an OK button that dismisses the dialog. showAlert() shows the dialog and keeps its two
 * text views, so setTitle() and setMessage() can fill them in afterwards. Called before
 * showAlert(), those two methods do nothing.
 */
package com.lanbebex.carzonrent.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.carzonrent.cordrivelogger.LanbeBexLogger;

/**
 * Shows a simple alert with one OK button. The dialog is shown first by {@link #showAlert},
 * and its title and message can be filled in afterwards with {@link #setTitle} and
 * {@link #setMessage}.
 */
public class Alert {

    /**
     * Only this type gets the info icon; any other value gets the alert icon.
     */
    public static final int TYPE_SUCCESS = 1;

    private AlertDialog mDialog;
    private TextView mTitleView;
    private TextView mMessageView;

    public void showAlert(Context context, int type) {
        LanbeBexLogger.getInstance().getLog().info("Alert::showAlert::type::" + type);
        // 20 dp converted to pixels, e.g. 40 px at a display density of 2.
        int padding = dpToPx(context, 20);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        mTitleView.setCompoundDrawablePadding(dpToPx(context, 8));
        mTitleView.setCompoundDrawablesWithIntrinsicBounds(type == TYPE_SUCCESS
                ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert, 0, 0, 0);
        content.addView(mTitleView);

        mMessageView = new TextView(context);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessageView.setPadding(0, dpToPx(context, 12), 0, 0);
        content.addView(mMessageView);

        // Each call replaces the held dialog and views, so later setTitle or setMessage calls
        // reach only the newest dialog.
        mDialog = new AlertDialog.Builder(context)
                .setView(content)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Shown before any title or message is set; the text views update in place when filled in
        // later.
        mDialog.show();
    }

    public void setTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setMessage(String message) {
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    /**
     * Scales the dp value by the display density and rounds to whole pixels.
     */
    private static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
