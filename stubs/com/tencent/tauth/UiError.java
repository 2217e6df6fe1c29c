/*
 * Stand-in for the Tencent QQ Open SDK (sign-in service, not served on Maven Central): only the members the login SDK calls. QQ is reported as not installed, so the login SDK falls back to its web login page; log-out is a no-op.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
