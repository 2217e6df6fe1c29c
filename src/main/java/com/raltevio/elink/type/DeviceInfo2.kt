/*
 * Mutable holder of a device's id, alias, icon and one sharing status, with non-null empty
 * defaults.
 */
package com.raltevio.elink.type

class DeviceInfo2 {
    var deviceId: String = ""
    var deviceAliasName: String = ""
    var deviceIcon: String = ""
    var sharedStatus: SharedStatus = SharedStatus()

    override fun toString(): String {
        return "SimpleOtherShareDeviceInfo(deviceId='$deviceId', deviceAliasName='$deviceAliasName', sharedStatus=$sharedStatus)"
    }
}
