/*
 * Adapts a DeviceListCallback to a Callback2 of Device2. Errors are forwarded unchanged, while a
 * successful list is mapped with toDeviceModel and ordered newest first by the Long time held in
 * each Device2's tags.
 */
package com.raltevio.elink.device

import com.raltevio.elink.Callback2
import com.raltevio.elink.DeviceListCallback
import com.raltevio.elink.notifyCallbackError
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.Device2

class SortedDeviceListCallback(private val callback: Callback2<in List<Device2>>) : DeviceListCallback {
    override fun onError(err: Int) {
        callback.notifyCallbackError(err)
    }

    override fun onSuccess(data: List<Device>) {
        // Devices are converted before sorting because the comparator reads Device2.tags.
        val devices = data.map {
            it.toDeviceModel()
        }.sortedWith(DeviceTimeComparator())
        callback.notifyCallbackSuccess(devices)
    }

    // 按 customTag 中的时间倒序排列, 非 Long 值视为 0
    class DeviceTimeComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int {
            val time1: Long = (o1 as Device2).tags as? Long ?: 0
            val time: Long = (o as Device2).tags as? Long ?: 0
            // The arguments are swapped to get descending order, so compare(5, 9) is
            // compareValues(9, 5) = 1 and 9 sorts first. Because sortedWith is stable, devices
            // with equal or non-Long times keep the order the server gave.
            return compareValues(time1, time)
        }
    }
}
