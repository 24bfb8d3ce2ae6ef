package com.lanbebex.carzonrent.view.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.carzonrent.cordrivelogger.LanbeBexLogger;

/**
 * Loads the app's regular and bold typefaces from assets once and hands out the same
 * instances to every text view and button. A font that cannot be loaded falls back to the
 * system's default of the same weight.
 */
public class LanbeBexFontManager {

    private static final String FONT_REGULAR = "fonts/DejaVuSans.ttf";
    private static final String FONT_BOLD = "fonts/DejaVuSans-Bold.ttf";

    private static LanbeBexFontManager sInstance;

    private final Typeface mTypeFaceRegular;
    private final Typeface mTypeFaceBold;

    private LanbeBexFontManager(Context context) {
        mTypeFaceRegular = load(context, FONT_REGULAR, Typeface.DEFAULT);
        mTypeFaceBold = load(context, FONT_BOLD, Typeface.DEFAULT_BOLD);
    }

    public static synchronized LanbeBexFontManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LanbeBexFontManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public Typeface getTypeFaceRegular() {
        return mTypeFaceRegular;
    }

    public Typeface getTypeFaceBold() {
        return mTypeFaceBold;
    }

    private static Typeface load(Context context, String assetPath, Typeface fallback) {
        try {
            return Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (RuntimeException e) {
            LanbeBexLogger.getInstance().getLog().error("LanbeBexFontManager::font not loaded::" + assetPath, e);
            return fallback;
        }
    }
}
