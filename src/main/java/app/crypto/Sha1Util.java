package app.crypto;

import java.security.MessageDigest;

/**
 * SHA-1 of a string as 40 lower-case hex digits (the "8609" request signature).
 */
public class Sha1Util {
    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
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
