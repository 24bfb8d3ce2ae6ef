/*
 * TextView that applies the Montserrat regular face from the app assets at
 * fonts/montserrat-regular.ttf, so a layout gets that font by naming this class. Every constructor
 * calls the matching TextView constructor first, then init.
 */
package com.lanbebex.carzonrent.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontMontserratRegular extends TextView {

    CustomFontMontserratRegular(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CustomFontMontserratRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CustomFontMontserratRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The attrs and defStyle arguments are not read, and a new Typeface is created from the asset
     * file for each view instance.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/montserrat-regular.ttf");
        setTypeface(tf);
    }
}
