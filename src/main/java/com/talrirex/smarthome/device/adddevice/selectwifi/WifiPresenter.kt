/*
 * Reads Wi-Fi state through the system services of the fragment's activity for the network
 * selection screen. getConnectedSsid falls back along a chain: the current connection's SSID, then
 * the active network's extra info, then the configured network whose id matches the current
 * connection. getScanResultList returns the latest scan results filtered for display. Each call
 * dereferences view.activity with !!, so calls throw once the fragment is detached.
 */
package com.talrirex.smarthome.device.adddevice.selectwifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import com.talrirex.smarthome.baseui.fragment.BaseFragment

class WifiPresenter(mView: BaseFragment) {
    private val view: BaseFragment
    private val logTag = "SelectWifiPresenter"

    init {
        view = mView
    }


    fun getConnectedSsid(): String {
        val wm =
            view.activity!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wm.connectionInfo
        if (null != wifiInfo) {
            // Android reports SSIDs wrapped in double quotes, so the quotes are removed; a value
            // containing unknown ssid, given when the name cannot be read, starts the fallback.
            return wifiInfo.ssid.replace("\"", "").let {
                if (it.contains("unknown ssid")) {
                    getActiveNetworkName()
                } else {
                    it
                }

            }
        } else {
            return getActiveNetworkName()
        }
    }


    fun getActiveNetworkName(): String {
        val wm =
            view.activity!!.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiInfo = wm.activeNetworkInfo?.extraInfo
        if (null == wifiInfo) {
            return getConfiguredSsid()
        } else {
            // The active network's extra info, with quotes removed, is used as the network name.
            return wifiInfo.replace("\"", "")
        }
    }

    fun getConfiguredSsid(): String {
        val wifimanager =
            view.activity!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifimanager.connectionInfo
        // The loop keeps the last configured network whose id matches; with no match or a null
        // list the result stays unknown.
        val netID = wifiInfo.networkId
        var ssid = "unknown"
        for (existConfig in wifimanager.configuredNetworks ?: emptyList()) {
            if (existConfig.networkId == netID) {
                ssid = existConfig.SSID
            }
        }
        return ssid.replace("\"", "")
    }

    fun getScanResultList(): MutableList<ScanResult> {
        val wifimanager =
            view.activity!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val scanlist = wifimanager.scanResults

        val filterList = mutableListOf<ScanResult>()

        if (null != scanlist && scanlist.size > 0) {
            // Keep one entry per SSID and security capabilities, skipping hidden networks
            val ssidMap = HashMap<String, Int>()
            val scanListSize = scanlist.size
            for (i in 0 until scanListSize) {
                val scanResult = scanlist[i]
                if (scanResult.SSID.isNotEmpty()) {
                    // For example, two access points named Home with the same capabilities keep
                    // only the first, while an open Home and a WPA2 Home give two entries.
                    val key = scanResult.SSID + " " + scanResult.capabilities
                    if (!ssidMap.containsKey(key)) {
                        ssidMap[key] = i
                        filterList.add(scanResult)
                    }
                }
            }
        }
        // Surviving entries keep their scan order; the list is empty when the scan returned
        // nothing.
        return filterList
    }
}
