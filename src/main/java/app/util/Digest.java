package app.util;

/**
 * MD5 of a string's UTF-8 bytes as 32 lower-case hex digits ("" for null).
 */
public class Digest {
    public static String hash(String text) {
        return app.crypto.Digest.digest(text);
    }
}
