/*
 * Classifies connectivity on each broadcast as disconnected, wifi or mobile and pushes the result
 * to an optional listener. When the reading differs from the previous one, it also shows a toast
 * and calls InitManager's syncOrLogin. lastState and netState are per-instance, so change
 * detection only spans broadcasts delivered to the same receiver object.
 */
package com.talrirex.smarthome.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Toast
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.InitManager

class NetStatusReceiver : BroadcastReceiver() {
    interface NetStatusListener {
        fun onNetStatusChanged(netWorkStatus: Int)
    }

    private var listener: NetStatusListener? = null
    private val tag = "NetStatusReceiver"
    private val wifiState = 1
    private val mobileState = 2
    private val disconnectedState = 0
    // Starts outside the state values so the first broadcast always counts as a change
    private var lastState = 10
    private var netState = 0

    override fun onReceive(context: Context, intent: Intent) {
        var str: String
        LogUtil.debug(tag, "==onReceive==")
        // "connectivity" is the string value of Context.CONNECTIVITY_SERVICE.
        val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
        val mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        val wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val netInfo = connectivityManager.activeNetworkInfo
        // With no active network, mobile is checked first, so a connecting mobile link wins over a
        // connected wifi one.
        netState = if (netInfo == null) {
            when {
                mobNetInfo?.isConnected == true || mobNetInfo?.isConnectedOrConnecting == true -> this.mobileState
                wifiNetInfo?.isConnected == true -> this.wifiState
                wifiNetInfo?.isConnectedOrConnecting == true -> this.wifiState
                else -> this.disconnectedState
            }
        } else when {
            // With a connected or connecting active network, the mobile link decides: any
            // connected or connecting mobile gives mobileState, otherwise wifiState is reported.
            netInfo.isConnected || netInfo.isConnectedOrConnecting -> when {
                mobNetInfo?.isConnected == true || mobNetInfo?.isConnectedOrConnecting == true -> this.mobileState
                else -> this.wifiState
            }
            else -> this.disconnectedState
        }
        // The listener hears every reading, changed or not.
        listener?.onNetStatusChanged(netState)
        // Example: the first broadcast reads wifi, and 1 differs from 10, so it toasts and syncs;
        // a second wifi broadcast matches lastState and does nothing beyond the listener call.
        if (lastState != netState) {
            lastState = netState
            when (netState) {
                this.disconnectedState -> {
                    LogUtil.debug(tag, "==onReceive 网络异常==")
                    // Disconnection still records lastState but skips the toast and sync, so a
                    // later reconnection counts as a change.
                    return
                }
                this.mobileState -> {
                    LogUtil.debug(tag, "==onReceive 移动网络已连接==")
                    str = "移动网络已连接"
                }
                else -> {
                    LogUtil.debug(tag, "==onReceive Wifi网络已连接==")
                    str = "Wifi网络已连接"
                }
            }
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show()
            // Reached only after a change to mobile or wifi.
            InitManager.getInstance().syncOrLogin()
        }
    }
}
