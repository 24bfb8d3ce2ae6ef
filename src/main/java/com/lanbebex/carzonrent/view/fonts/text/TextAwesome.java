/*
 * Sets every instance's typeface to a single icon font loaded from assets. The first view to be
 * built loads it, and later views reuse the shared instance.
 */
package com.lanbebex.carzonrent.view.fonts.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.carzonrent.cordrivelogger.LanbeBexLogger;

/**
 * A text view set in the FontAwesome icon font, so icon code points in its text (for example
 * "\uf017", a clock) show as icons.
 */
public class TextAwesome extends AppCompatTextView {

    private static final String FONT_AWESOME = "fonts/fontawesome-webfont.ttf";

    /**
     * Shared by all instances; it stays null while loading has failed.
     */
    private static Typeface sTypeface;

    public TextAwesome(Context context,
                       AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextAwesome(Context context,
                       AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Typeface typeface = getFontAwesome(context);
        // When the font failed to load, the view keeps its default typeface instead of failing.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    private static synchronized Typeface getFontAwesome(Context context) {
        // A failed load leaves this null, so the next view built tries the asset again.
        if (sTypeface == null) {
            try {
                sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_AWESOME);
            } catch (RuntimeException e) {
                LanbeBexLogger.getInstance().getLog().error("TextAwesome::font not loaded::" + FONT_AWESOME, e);
            }
        }
        return sTypeface;
    }
}
