package com.lanbebex.carzonrent.util;

import android.content.Context;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the views of the key/value detail screens in code. Every view gets
 * LinearLayout.LayoutParams, because the screens read those params back and share them
 * between the cells of a row.
 */
public class LanbeBexLayoutUtility {

    private static final int LINE_HEIGHT_DP = 1;

    private LanbeBexLayoutUtility() {
    }

    /**
     * A full-width divider, one dp high, in the given colour.
     */
    public static View createHorizontalLine(Context context, @ColorRes int color) {
        View line = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, LINE_HEIGHT_DP));
        line.setLayoutParams(params);
        line.setBackgroundColor(ContextCompat.getColor(context, color));
        return line;
    }

    /**
     * A full-width row that lays its children side by side.
     */
    public static LinearLayout createHorizontalLinearLayout(Context activity) {
        return createLinearLayout(activity, LinearLayout.HORIZONTAL);
    }

    /**
     * A full-width column that stacks its children.
     */
    public static LinearLayout createVerticalLinearLayout(Context activity) {
        return createLinearLayout(activity, LinearLayout.VERTICAL);
    }

    private static LinearLayout createLinearLayout(Context context, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * A text view with the given padding (in dp, on all sides), text colour and text size (in sp).
     */
    public static TextView createTextView(Context context, int padding, @ColorRes int color, float textSize) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int paddingPx = dpToPx(context, padding);
        textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        textView.setTextColor(ContextCompat.getColor(context, color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return textView;
    }

    private static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Links each match of the pattern in the view to the URL as given. Linkify lower-cases a URL
     * passed as its scheme, so the scheme stays empty and the URL comes from the transform filter.
     */
    public static void linkTo(TextView view, Pattern pattern, final String url) {
        Linkify.addLinks(view, pattern, "", null, new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String text) {
                return url;
            }
        });
    }
}
