package com.lanbebex.carzonrent.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

/**
 * A title-less dialog whose content is the given layout, spread across the screen width on a
 * transparent window so that the layout's own background shows. Callers find the layout's
 * views with findViewById right after construction.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, @LayoutRes int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
