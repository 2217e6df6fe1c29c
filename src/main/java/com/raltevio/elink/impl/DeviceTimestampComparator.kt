/*
 * Null or non-numeric positions count as 0, and b is compared against a, so a device with position
 * "7" sorts before one with "abc".
 */
package com.raltevio.elink.impl

import com.raltevio.elink.type.Device
import java.util.Comparator
import kotlin.comparisons.compareValues

/** 按 position 降序排列设备 */
class DeviceTimestampComparator<T> : Comparator<Device> {
    override fun compare(a: Device, b: Device): Int {
        return compareValues(b.position?.toLongOrNull() ?: 0L, a.position?.toLongOrNull() ?: 0L)
    }
}
