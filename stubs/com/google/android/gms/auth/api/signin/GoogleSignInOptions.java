/*
 * Stand-in for Google Play services sign-in under the obfuscated names the login SDK calls (Play services is not served on Maven Central): sign-in answers as not successful, so the login SDK falls back to its web login page.
 */
package com.google.android.gms.auth.api.signin;

/** a_2 is its Builder, d_3 is DEFAULT_SIGN_IN. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions d_3 = new GoogleSignInOptions();

    public static class a_2 {
        public a_2(GoogleSignInOptions options) {
        }

        /** requestIdToken */
        public a_2 a(String serverClientId) {
            return this;
        }

        /** requestEmail */
        public a_2 b() {
            return this;
        }

        /** build */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}
