package com.talrirex.smarthome.common.utils

import android.content.Context
import android.net.ConnectivityManager
import com.talrirex.smarthome.application.BaseApplication

/**
 * Connectivity checks; without a context they ask through the application.
 */
object NetworkUtils {

    @JvmStatic
    @JvmOverloads
    fun isNetworkAvailable(context: Context = BaseApplication.getInstance()): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }

    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }
}
