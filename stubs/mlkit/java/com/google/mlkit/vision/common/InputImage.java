/*
 * Stand-in for the ML Kit class com.google.mlkit.vision.common.InputImage (the served ML Kit text recognition has
 * only the newer API; the app calls the older TextRecognition.getClient()). Written from the app's one caller,
 * activity/UploadReceiptActivity, not from the library's source: an image handed to a recognizer.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public final class InputImage {

    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    /** An image of the bitmap, to be read turned by {@code rotationDegrees} (0, 90, 180 or 270). */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap");
        }
        if (rotationDegrees != 0 && rotationDegrees != 90 && rotationDegrees != 180 && rotationDegrees != 270) {
            throw new IllegalArgumentException("Invalid rotation: " + rotationDegrees + " (only 0, 90, 180 or 270)");
        }
        return new InputImage(bitmap, rotationDegrees);
    }
}
