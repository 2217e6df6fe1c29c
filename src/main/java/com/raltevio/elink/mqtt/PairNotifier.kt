package com.raltevio.elink.mqtt

import com.raltevio.elink.PayloadListener

/**
 * Passes roomId and deviceList separately as an updated info list.
 */
class PairNotifier(private val body: MqttClientManager.RoomDevices) : (PayloadListener) -> Unit {
    override operator fun invoke(listener: PayloadListener) {
        listener.onInfoListUpdated(body.roomId, body.deviceList)
    }
}
