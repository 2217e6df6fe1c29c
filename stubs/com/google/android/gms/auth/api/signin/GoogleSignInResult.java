/*
 * Stand-in for Google Play services sign-in under the obfuscated names the login SDK calls (Play services is not served on Maven Central): sign-in answers as not successful, so the login SDK falls back to its web login page.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /** getSignInAccount */
    public GoogleSignInAccount a() {
        return account;
    }

    /** isSuccess */
    public boolean c() {
        return account != null;
    }
}
