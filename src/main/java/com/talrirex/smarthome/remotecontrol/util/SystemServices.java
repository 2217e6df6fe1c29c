/*
 * Wraps two system services: vibrate3 gives a 50 ms buzz only when AppPrefs.canVibrator allows it,
 * vibrate2 can force the buzz, and isNetworkConnected reads one network type's connection state.
 */
package com.talrirex.smarthome.remotecontrol.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Vibrator;

public class SystemServices {
    private static final String TAG = "f";

    public SystemServices() {
    }

    public static void vibrate3(Context context) {
        vibrate2(context, false);
    }

    public static void vibrate2(Context context, boolean force) {
        if(force || AppPrefs.canVibrator(context)) {
            ((Vibrator)context.getSystemService("vibrator")).vibrate(50L);
        }

    }

    public static boolean isNetworkConnected(Context context) {
        return ((ConnectivityManager)context.getSystemService("connectivity")).getNetworkInfo(1).isConnected();
    }
}
