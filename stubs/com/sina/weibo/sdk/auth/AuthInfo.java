/*
 * Stand-in for the Weibo SDK (sign-in service, not served on Maven Central): only the members the login SDK calls; authorising answers as a user who cancels.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
