package app.util;

import android.util.Base64;

/**
 * Base64 (no line wraps) for the stored device access keys.
 */
public class Base64Codec {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
