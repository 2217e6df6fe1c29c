/*
 * Mutable holder of a device's id, alias, icon and a list of sharing statuses, starting empty.
 */
package com.raltevio.elink.type

class HouseInfo {
    var deviceId: String = ""
    var deviceAliasName: String = ""
    var deviceIcon: String = ""
    var sharedStatus: List<SharedStatus> = arrayListOf()

    override fun toString(): String {
        return "SimpleSharedDeviceInfo(deviceId='$deviceId', deviceAliasName='$deviceAliasName', deviceIcon='$deviceIcon', sharedStatus=$sharedStatus)"
    }
}
