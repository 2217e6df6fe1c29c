package com.raltevio.elink.manager

import com.raltevio.elink.RoomRequest

/**
 * The provisioning outcome is reported through request, not a return value.
 */
interface NetworkConfigApi {
    fun startConfig(productKey: String, uuid: String, houseId: String, wifiName: String, wifiPassword: String, request: RoomRequest)
}
