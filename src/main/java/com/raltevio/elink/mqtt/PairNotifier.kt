/*
 * When invoked, reports the message's roomId and deviceList to the listener as updated, through
 * onInfoListUpdated.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.InfoListener

class PairNotifier(private val body: MqttClientManager.RoomDevices) : (InfoListener) -> Unit {
    override operator fun invoke(listener: InfoListener) {
        listener.onInfoListUpdated(body.roomId, body.deviceList)
    }
}
