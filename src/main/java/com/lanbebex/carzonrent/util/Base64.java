package com.lanbebex.carzonrent.util;

import java.io.IOException;

/**
 * Base64 helpers used for images and signatures sent to the server. Encoding gives one line
 * without breaks; decoding accepts text with or without line breaks and
 * rejects any other character.
 */
public class Base64 {

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        if (source == null) {
            throw new NullPointerException("Cannot serialize a null array.");
        }
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] source) throws IOException {
        if (source == null) {
            throw new NullPointerException("Cannot decode null source array.");
        }
        for (byte b : source) {
            if (!isBase64OrWhitespace(b)) {
                throw new IOException("Bad Base64 input character " + (b & 0xff));
            }
        }
        try {
            return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad Base64 input", e);
        }
    }

    private static boolean isBase64OrWhitespace(byte b) {
        return (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
                || b == '+' || b == '/' || b == '='
                || b == ' ' || b == '\n' || b == '\r' || b == '\t';
    }
}
