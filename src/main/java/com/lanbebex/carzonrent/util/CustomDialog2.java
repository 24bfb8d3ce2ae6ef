package com.lanbebex.carzonrent.util;

import android.content.Context;

import androidx.annotation.LayoutRes;

/**
 * Same dialog as {@link CustomDialog}; used for the login screen's information pop-up.
 */
public class CustomDialog2 extends CustomDialog {

    public CustomDialog2(Context context, @LayoutRes int layoutId) {
        super(context, layoutId);
    }
}
