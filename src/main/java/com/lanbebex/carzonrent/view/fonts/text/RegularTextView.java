/*
 * A text view that uses the regular typeface from LanbeBexFontManager. Both constructors finish
 * the AppCompatTextView setup from attributes and style before init, so the regular face replaces
 * whatever typeface that setup chose.
 */
package com.lanbebex.carzonrent.view.fonts.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanbebex.carzonrent.view.fonts.LanbeBexFontManager;

public class RegularTextView extends AppCompatTextView {
    public RegularTextView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RegularTextView(Context context,
                             AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The font manager is fetched through getInstance with the view's context on each
        // construction.
        LanbeBexFontManager fonts = LanbeBexFontManager.getInstance(context);
        setTypeface(fonts.getTypeFaceRegular());
    }
}
