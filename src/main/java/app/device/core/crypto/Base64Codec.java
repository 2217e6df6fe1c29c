package app.device.core.crypto;

import android.util.Base64;

/**
 * Base64 (no line wraps) for device access keys saved by DeviceRepository.
 */
public class Base64Codec {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
