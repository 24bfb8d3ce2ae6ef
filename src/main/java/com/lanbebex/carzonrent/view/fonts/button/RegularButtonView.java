/*
 * A button that takes the regular typeface from LanbeBexFontManager right after it is built. Each
 * constructor lets AppCompatButton apply attributes and style first, then calls init, so the
 * regular face replaces any typeface they set.
 */
package com.lanbebex.carzonrent.view.fonts.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.lanbebex.carzonrent.view.fonts.LanbeBexFontManager;

public class RegularButtonView extends AppCompatButton {
    public RegularButtonView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RegularButtonView(Context context,
                             AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The font manager is fetched through getInstance with the context passed to the
        // constructor.
        LanbeBexFontManager fonts = LanbeBexFontManager.getInstance(context);
        setTypeface(fonts.getTypeFaceRegular());
    }
}
