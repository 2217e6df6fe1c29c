/*
 * Stand-in for the Facebook Android SDK under the names the login SDK calls (partly obfuscated, so the served SDK can't stand here): log-in answers as a user who cancels; log-out is a no-op.
 */
package com.facebook;

import android.content.Context;

/** FacebookSdk: sdkInitialize. */
public class g {
    public static void a(Context context) {
    }
}
