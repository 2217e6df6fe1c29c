/*
 * Stand-in for the Facebook Android SDK under the names the login SDK calls (partly obfuscated, so the served SDK can't stand here): log-in answers as a user who cancels; log-out is a no-op.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
