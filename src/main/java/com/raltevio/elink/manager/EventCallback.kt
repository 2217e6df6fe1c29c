/*
 * Receives one DeviceUpgradeInfo each time an event is delivered.
 */
package com.raltevio.elink.manager

import com.raltevio.elink.type.DeviceUpgradeInfo

interface EventCallback {
    fun onEvent(result: DeviceUpgradeInfo)
}
