/*
 * Stand-in for Google Play services sign-in under the obfuscated names the login SDK calls (Play services is not served on Maven Central): sign-in answers as not successful, so the login SDK falls back to its web login page.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
