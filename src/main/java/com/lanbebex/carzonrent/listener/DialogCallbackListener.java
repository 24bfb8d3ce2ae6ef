/*
 * Dialog callback contract: cancel, success carrying a reg_no string, and odometer reading.
 */
package com.lanbebex.carzonrent.listener;

public interface DialogCallbackListener {
    void onCancel();
    void onSuccess(String reg_no);
    void odometerReading();
}
