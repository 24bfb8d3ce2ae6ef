package com.lanbebex.carzonrent.util;

import android.content.Context;

import androidx.annotation.LayoutRes;

/**
 * Same dialog as {@link CustomDialog}; used for the pick-up and drop screens' pop-ups.
 */
public class CustomDialog3 extends CustomDialog {

    public CustomDialog3(Context context, @LayoutRes int layoutId) {
        super(context, layoutId);
    }
}
