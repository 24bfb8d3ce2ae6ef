/*
 * Callback interface with one no-argument method, onDismiss, called on dismissal.
 */
package com.lanbebex.carzonrent.listener;

public interface DateTimeDismissListener {
    void onDismiss();
}
