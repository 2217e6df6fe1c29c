/*
 * Fetches a house's device list through the device service, delivering it converted and sorted.
 */
package com.raltevio.elink.device

import com.raltevio.elink.Callback2
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.type.Device2

object DeviceListFetcher {
    /**
     * The wrapper turns each raw Device into a Device2 and orders the list before the caller sees
     * it; errors pass through unchanged.
     */
    fun fetchHouseDevices(houseId: String, callback: Callback2<in List<Device2>>) {
        ElinkSdk.deviceService.fetchDeviceList(houseId, SortedDeviceListCallback(callback))
    }
}
