/*
 * Draws a round button filled with the theme's accent colour and sizes it as a square. Every
 * constructor runs init after the superclass has applied layout attributes, so the circle replaces
 * any background from the layout. onDraw adds a white letter only when no icon drawable is set.
 */
package com.lanbebex.carzonrent.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A round action button: a filled circle in the theme's accent colour with the icon
 * (android:src) in its centre, or, when it has no icon, the first letter of its content
 * description. Without a size from the layout it is 56dp across.
 */
public class FloatingActionButton extends AppCompatImageButton {

    private static final int DEFAULT_SIZE_DP = 56;
    /**
     * With the 56dp default this leaves a 24dp box for the icon: 56 - 2 * 16.
     */
    private static final int ICON_PADDING_DP = 16;
    /**
     * Used when the theme defines no colorAccent.
     */
    private static final int FALLBACK_COLOR = Color.parseColor("#FF4081");
    private static final int LETTER_SIZE_SP = 20;

    private final Paint mLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingActionButton(Context context) {
        super(context);
        init(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(resolveAccentColor(context));
        setBackground(circle);
        int padding = dpToPx(ICON_PADDING_DP);
        setPadding(padding, padding, padding, padding);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setClickable(true);
        setFocusable(true);
        mLetterPaint.setColor(Color.WHITE);
        mLetterPaint.setTextAlign(Paint.Align.CENTER);
        // Sized in sp, so the letter follows the user's font scale setting.
        mLetterPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, LETTER_SIZE_SP,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws the background and any icon first; the letter is painted over them.
        super.onDraw(canvas);
        CharSequence description = getContentDescription();
        if (getDrawable() == null && description != null && description.length() > 0) {
            // Takes the first character only, uppercased with the default locale.
            String letter = description.subSequence(0, 1).toString().toUpperCase();
            float x = getWidth() / 2f;
            // Centres the text vertically, because ascent is negative and descent positive. For
            // example, with ascent -20 and descent 5 the baseline sits 7.5px below the middle.
            float y = getHeight() / 2f - (mLetterPaint.descent() + mLetterPaint.ascent()) / 2f;
            canvas.drawText(letter, x, y, mLetterPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = dpToPx(DEFAULT_SIZE_DP);
        // resolveSize takes the spec's size when EXACTLY, the smaller of 56dp and the limit when
        // AT_MOST, and 56dp when UNSPECIFIED.
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        // Keeps the view square so the oval background stays a circle; a 200 by 56 allowance gives
        // 56 by 56.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private static int resolveAccentColor(Context context) {
        // Reads the attribute through the context's theme; the finally block recycles the array
        // even when getColor throws.
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return array.getColor(0, FALLBACK_COLOR);
        } finally {
            array.recycle();
        }
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
