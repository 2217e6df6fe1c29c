package app.device.core.crypto;

/**
 * MD5 hex digest used to name device cache entries and stored keys.
 */
public class Digest {
    public static String hash(String text) {
        return app.crypto.Digest.digest(text);
    }
}
