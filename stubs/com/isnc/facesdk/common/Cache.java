/*
 * Stand-in for the SuperID face-login SDK (sign-in service, not served): only the members the login SDK calls; the face screen is not available, so nothing is started and nothing is cached.
 */
package com.isnc.facesdk.common;

import android.content.Context;

public class Cache {
    /** Values the face SDK cached: it never runs here, so there are none. */
    public static String getCached(Context context, String key) {
        return null;
    }
}
