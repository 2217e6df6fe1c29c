/*
 * Stand-in for Google Play services sign-in under the obfuscated names the login SDK calls (Play services is not served on Maven Central): sign-in answers as not successful, so the login SDK falls back to its web login page.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

/** GoogleApiClient; a_2 is its Builder, c_2 the OnConnectionFailedListener. */
public class c {

    public interface c_2 {
        void a(ConnectionResult result);
    }

    public static class a_2 {
        public a_2(Context context) {
        }

        public a_2 a(c_2 listener) {
            return this;
        }

        public a_2 a(Object api, GoogleSignInOptions options) {
            return this;
        }

        public c b() {
            return new c();
        }
    }
}
