/*
 * Stand-in for Google Play services sign-in under the obfuscated names the login SDK calls (Play services is not served on Maven Central): sign-in answers as not successful, so the login SDK falls back to its web login page.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.c;

/** Auth: f is GOOGLE_SIGN_IN_API, k is GoogleSignInApi. */
public class a_2 {
    public static final Object f = new Object();
    public static final SignInApi k = new SignInApi();

    public static class SignInApi {
        /** getSignInIntent: an intent that no activity answers here. */
        public Intent a(c client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        /** getSignInResultFromIntent: never successful here. */
        public GoogleSignInResult a(Intent data) {
            return new GoogleSignInResult(null);
        }
    }
}
