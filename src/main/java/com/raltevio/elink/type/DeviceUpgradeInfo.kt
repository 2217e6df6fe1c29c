/*
 * Groups a device id with its current and latest version entries and a status text.
 */
package com.raltevio.elink.type

class DeviceUpgradeInfo(val deviceId: String){
    lateinit var current: VersionMessage
    lateinit var latest: VersionMessage
    var statusText = ""

    inner class VersionMessage(
            private val version: String,
            private val message: String
    ){

    }
}
