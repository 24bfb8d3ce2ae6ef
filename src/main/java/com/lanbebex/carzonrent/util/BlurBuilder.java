/*
 * Makes a smaller, blurred copy of a bitmap. The image is shrunk to 40% per side, then a
 * horizontal and a vertical box blur run three times over its packed ARGB pixels. The result is a
 * new ARGB_8888 bitmap of the shrunk size. The two blur steps pass data between the pixel array
 * and one buffer, so each round ends with its result back in the pixel array.
 */
package com.lanbebex.carzonrent.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Makes a blurred copy of a picture (used behind the vendor profile header). The picture is
 * scaled down first and then blurred with a box blur run three times, which comes close to a
 * gaussian blur.
 */
public class BlurBuilder {

    private static final float BITMAP_SCALE = 0.4f;
    private static final int BLUR_RADIUS = 8;
    private static final int PASSES = 3;

    private BlurBuilder() {
    }

    public static Bitmap blur(Context context, Bitmap image) {
        if (image == null) {
            return null;
        }
        // Keeps at least one pixel a side: a 1×1 image gives round(0.4) = 0, held at 1, while
        // 1000×500 becomes 400×200.
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));

        // Scaled without filtering; the blur that follows smooths the result.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        int[] pixels = new int[width * height];
        inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < PASSES; pass++) {
            // The horizontal step reads pixels into buffer and the vertical step reads buffer back
            // into pixels, so after the loop pixels holds all three rounds.
            boxBlurHorizontal(pixels, buffer, width, height, BLUR_RADIUS);
            boxBlurVertical(buffer, pixels, width, height, BLUR_RADIUS);
        }

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outputBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return outputBitmap;
    }

    private static void boxBlurHorizontal(int[] in, int[] out, int width, int height, int radius) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // A window of up to 2×8+1 = 17 pixels, clipped at the edges: at x = 0 it covers
                // 0..8, which is 9 pixels, and dividing by count keeps edges from darkening.
                for (int k = Math.max(0, x - radius); k <= Math.min(width - 1, x + radius); k++) {
                    int c = in[row + k];
                    // The unsigned shift keeps alpha positive; 17 values of at most 255 keep each
                    // sum far inside int range.
                    a += (c >>> 24);
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                // Integer division truncates each channel's mean before it is packed back into
                // ARGB.
                out[row + x] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }

    private static void boxBlurVertical(int[] in, int[] out, int width, int height, int radius) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The same clipped window, run down each column.
                for (int k = Math.max(0, y - radius); k <= Math.min(height - 1, y + radius); k++) {
                    int c = in[k * width + x];
                    a += (c >>> 24);
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                out[y * width + x] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
