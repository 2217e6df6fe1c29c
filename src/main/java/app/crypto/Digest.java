package app.crypto;

import java.security.MessageDigest;

/**
 * MD5 of a string as 32 lower-case hex digits: request signatures and device local keys.
 */
public class Digest {
    public static String digest(String text) {
        return hex("MD5", text);
    }

    /** The digest by this algorithm of a string's UTF-8 bytes, as lower-case hex ("" for null). */
    public static String hex(String algorithm, String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
