/*
 * Stand-in for the Facebook Android SDK under the names the login SDK calls (partly obfuscated, so the served SDK can't stand here): log-in answers as a user who cancels; log-out is a no-op.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
