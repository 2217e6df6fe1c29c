package com.raltevio.elink.mqtt

import com.raltevio.elink.PayloadListener

/**
 * Same fields as PairNotifier, but reported as a removed info list.
 */
class PairFlagNotifier(private val body: MqttClientManager.RoomDevices) : (PayloadListener) -> Unit {
    override operator fun invoke(listener: PayloadListener) {
        listener.onInfoListRemoved(body.roomId, body.deviceList)
    }
}
