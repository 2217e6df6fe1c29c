/*
 * Stand-in for Google Play services sign-in under the obfuscated names the login SDK calls (Play services is not served on Maven Central): sign-in answers as not successful, so the login SDK falls back to its web login page.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;
    private final String email;

    public GoogleSignInAccount(String idToken, String email) {
        this.idToken = idToken;
        this.email = email;
    }

    /** getIdToken */
    public String b() {
        return idToken;
    }

    /** getEmail */
    public String c() {
        return email;
    }
}
