/*
 * Stand-in for the Tencent QQ Open SDK (sign-in service, not served on Maven Central): only the members the login SDK calls. QQ is reported as not installed, so the login SDK falls back to its web login page; log-out is a no-op.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** The QQ API object (createInstance / isSupportSSOLogin / isSessionValid / login / logout). */
public class c {
    private final String appId;

    private c(String appId) {
        this.appId = appId;
    }

    public static c a(String appId, Context context) {
        return new c(appId);
    }

    /** onActivityResultData: nothing was started here, so there is nothing to hand on. */
    public static boolean a(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Whether the QQ app can log in: not here. */
    public boolean a(Activity activity) {
        return false;
    }

    /** Whether a QQ session is valid. */
    public boolean b() {
        return false;
    }

    /** Log in: the QQ app is not here, so the user is reported as cancelling. */
    public int a(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return -1;
    }

    /** Log out. */
    public void a() {
    }

    /** Log out. */
    public void a(Context context) {
    }
}
