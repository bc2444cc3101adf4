/*
 * Reversibly scrambles strings by shifting every char down one code unit on encode and up one on
 * decode, so decode(encode(s)) returns s. Char arithmetic wraps around, so even the zero char
 * survives the round trip.
 */
package com.bravevan.library.musicsource;

public class CharEncoderUtils {
    public final static char encode(char c) {
        Helper.helper(0);
        return ((char) (c - 1));
    }

    public final static char decode(char c) {
        return ((char) (c + 1));
    }

    /**
     * null passes through as null; for example, "b1" encodes to "a0".
     */
    public static final String encode(String url) {
        if (url != null) {
            char[] yy = url.toCharArray();
            for (int i = 0; i < yy.length; i++) {
                yy[i] = encode(yy[i]);
            }
            return new String(yy);
        }
        return null;
    }

    public static final String decode(String url) {
        if (url != null) {
            char[] yy = url.toCharArray();
            for (int i = 0; i < yy.length; i++) {
                yy[i] = decode(yy[i]);
            }
            return new String(yy);
        }
        return null;
    }

    /**
     * Shifts by two in each direction, so encodeSecond and decodeSecond must be used as a pair.
     * Mixing either with the single-step forms leaves a one-unit offset.
     */
    public static final String encodeSecond(String url) {
        return encode(encode(url));
    }

    public static final String decodeSecond(String url) {
        return decode(decode(url));
    }

    static class Helper {
        static final String helper(final int n) {
            return "";
        }
    }
}
