package com.jd.smartcloudmobilesdk.utils;

import android.util.Log;

/**
 * SDK log. Debug lines are written only while debug is on (JDSmartSDK.setDebug); "o" lines (SDK
 * operations) always.
 */
public class JLog {
    public static boolean debug = false;

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void o(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
