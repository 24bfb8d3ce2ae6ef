/*
 * Single no-argument callback, uploadOdometer, for implementers to handle odometer uploads.
 */
package com.lanbebex.carzonrent.listener;

public interface UploadOdometerReadingListner {
    void uploadOdometer();

}
