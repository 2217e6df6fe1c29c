/*
 * Writes tagged messages to the Android log, but only if debugging was on when the class loaded,
 * and skips any call with an empty tag or message.
 */
package com.zenromex.login.network.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    /**
     * Copied once when the class initializes, so changing GlobalConfig.debugEnabled later neither
     * starts nor stops logging.
     */
    private static final boolean enabled = GlobalConfig.debugEnabled;
    private static String defaultTag = "netlog";
    private static String statisticsTag = "statistics";

    public static void log(String msg) {
        log(Logger.defaultTag, msg);
    }

    public static void log(String tag, String msg) {
        // LEVEL is fixed at 4, so the switch always selects Log.e for every message that reaches
        // it.
        int LEVEL = 4;

        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
            return;
        }

        if (enabled) {
            switch (LEVEL) {
                case 1:
                    Log.d(tag, msg);
                    break;
                case 2:
                    Log.v(tag, msg);
                    break;
                case 3:
                    Log.w(tag, msg);
                    break;
                case 4:
                    Log.e(tag, msg);
                    break;
                default:
                    Log.i(tag, msg);
                    break;
            }
        }
    }
}
