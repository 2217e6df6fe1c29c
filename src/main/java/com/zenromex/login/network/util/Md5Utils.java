/*
 * Turns strings into lowercase hex MD5 digests and applies a per-character XOR transform. md5
 * hashes the bytes of the platform default encoding through digestToHex, while md5Utf8 hashes
 * UTF-8 bytes through digestToHexPadded. Both helpers turn each digest byte into exactly two hex
 * characters, so a 16-byte digest gives 32 characters.
 */
package com.zenromex.login.network.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
        "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Moves the signed byte into 0..255 and then splits it into high and low nibbles; for example
     * -1 becomes 255, which gives "f" and "f".
     */
    private static String byteToHex(byte b) {
        int n = b;
        if (n < 0)
            n += 256;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    public static String md5(String origin) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            resultString = digestToHex(md.digest(resultString.getBytes()));
        } catch (Exception ex) {
        }
        // Every exception is swallowed here; a null origin throws inside new String before any
        // assignment, so null is returned.
        return resultString;
    }

    private static String digestToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString();
    }

    public static String md5Utf8(String public_signature_string) {
        String utf8Hex = "";
        try {
            MessageDigest e = MessageDigest.getInstance("MD5");
            e.reset();
            e.update(public_signature_string.getBytes("utf-8"));
            utf8Hex = digestToHexPadded(e.digest());
        } catch (NoSuchAlgorithmException noAlgorithm) {
            throw new RuntimeException(noAlgorithm);
        } catch (UnsupportedEncodingException badEncoding) {
            // After an encoding failure the method falls through and returns the initial value,
            // not a digest.
            badEncoding.printStackTrace();
        }

        return utf8Hex;
    }

    /**
     * Pads values below 16 with a leading zero because Integer.toHexString omits it; for example
     * 10 gives "0a" rather than "a".
     */
    private static String digestToHexPadded(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            int bt = b;

            if (b < 0) {
                bt = b + 256;
            }
            if (bt < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(bt));
        }
        return sb.toString();
    }

    /**
     * XORs every char with one fixed key, so applying the method twice restores the original
     * string; a null source throws NullPointerException.
     */
    public static String xorTransform(String source) {
        final int KEY = '!' ^ 'U';

        char[] sourceCharArray = source.toCharArray();
        int i = 0;
        while (i < sourceCharArray.length) {
            sourceCharArray[i] ^= KEY;
            i++;
        }
        return new String(sourceCharArray);
    }
}
