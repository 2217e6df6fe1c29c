/*
 * Stand-in for the Facebook Android SDK under the names the login SDK calls (partly obfuscated, so the served SDK can't stand here): log-in answers as a user who cancels; log-out is a no-op.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** logInWithReadPermissions: Facebook is not here, so the user is reported as cancelling. */
    public void a(Activity activity, Collection<String> permissions) {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
