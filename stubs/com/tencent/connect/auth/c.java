/*
 * Stand-in for the Tencent QQ Open SDK (sign-in service, not served on Maven Central): only the members the login SDK calls. QQ is reported as not installed, so the login SDK falls back to its web login page; log-out is a no-op.
 */
package com.tencent.connect.auth;

import android.content.Context;

/** The QQ auth object (QQAuth.createInstance). */
public class c {
    public static c a(String appId, Context context) {
        return new c();
    }
}
