package app.sdk.core.util;

/**
 * MD5 hex digest used for the SDK's stored keys and auth identities.
 */
public class Digest {
    public static String hash(String text) {
        return app.crypto.Digest.digest(text);
    }
}
