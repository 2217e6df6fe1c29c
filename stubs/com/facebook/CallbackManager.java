/*
 * Stand-in for the Facebook Android SDK under the names the login SDK calls (partly obfuscated, so the served SDK can't stand here): log-in answers as a user who cancels; log-out is a no-op.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** onActivityResult */
    boolean a(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean a(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
