package com.lanbebex.carzonrent.view;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for the pictures the app uploads: the passenger's signature goes as a lossless
 * PNG, quality-check photos as JPEG, both after being scaled down to a bounded size.
 */
public class SignatureView {

    private static final int QUALITY_CHECK_JPEG_QUALITY = 80;

    private SignatureView() {
    }

    /**
     * Scales the picture so that its longer side is maxSize pixels, keeping its proportions.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, Math.max(1, width), Math.max(1, height), true);
    }

    /**
     * PNG bytes of the signature bitmap.
     */
    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * JPEG bytes of a quality-check photo.
     */
    public static byte[] convertBitmapToByteArrayForQualityCheck(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_CHECK_JPEG_QUALITY, stream);
        return stream.toByteArray();
    }
}
