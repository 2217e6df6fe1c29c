/*
 * Reports whether the device has an active network that is available, using
 * GlobalConfig.application as the context for the connectivity service.
 */
package com.zenromex.login.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * Check if there is any connectivity
     *
     * @return true if an available active network exists
     */
    public static boolean isNetworkAvailable() {
        return getActiveNetworkInfo2() != null;
    }

    /**
     * Returns null if the context is unset, the service lookup throws, no network is active, or
     * the active network is not available; exceptions are only printed and are never rethrown.
     */
    public static NetworkInfo getActiveNetworkInfo2() {
        Context context = GlobalConfig.application ;
        NetworkInfo activeNetworkInfo = null;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivity.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            return null;
        } else {
            return activeNetworkInfo;
        }
    }

}
