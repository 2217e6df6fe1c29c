package app.crypto;

/**
 * SHA-1 of a string as 40 lower-case hex digits (the "8609" request signature).
 */
public class Sha1Util {
    public static String hash(String text) {
        return Digest.hex("SHA-1", text);
    }
}
