/*
 * Holds a device list that Gson parses from the scan and report endpoints, with a count and
 * elinkId/productKey pairs. The setters are private, so values come only from parsing.
 */
package com.raltevio.elink.manager

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ScanDeviceList {
    override fun equals(other: Any?): Boolean = this === other ||
            other is ScanDeviceList && count == other.count && devices == other.devices

    /**
     * Combines the same two fields that equals compares, so equal lists hash alike.
     */
    override fun hashCode() = count * 31 + devices.hashCode()
    override fun toString() = "TuyaScanDevList(count=$count, devices=$devices)"

    /**
     * count is private and is read only by equals, hashCode and toString.
     */
    @Expose
    @SerializedName("count")
    private var count = 0

    @Expose
    @SerializedName("devices")
    var devices = emptyList<DeviceInfo2>()
        private set

    inner class DeviceInfo2 {
        @Expose
        @SerializedName("elinkId")
        var elinkId = ""
            private set

        @Expose
        @SerializedName("productKey")
        var productKey = ""
            private set
    }
}
