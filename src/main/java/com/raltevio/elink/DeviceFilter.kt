/*
 * Mutable pairing of a device ID with its main status values.
 */
package com.raltevio.elink

data class DeviceFilter(
    var did: String,
    var mainStatus: List<String>
) {
    override fun toString(): String = "DeviceFilter(did='$did', mainStatus=$mainStatus)"
}
