/*
 * Stand-in for the Facebook Android SDK under the names the login SDK calls (partly obfuscated, so the served SDK can't stand here): log-in answers as a user who cancels; log-out is a no-op.
 */
package com.facebook.login;

/** LoginManager under its obfuscated name: getInstance() is c(), logOut() is d(). */
public class d {
    private static final d INSTANCE = new d();

    public static d c() {
        return INSTANCE;
    }

    public void d() {
    }
}
