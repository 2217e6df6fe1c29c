/*
 * When invoked, reports the message's roomId and deviceList to the listener as removed, through
 * onInfoListRemoved.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.InfoListener

class PairFlagNotifier(private val body: MqttClientManager.RoomDevices) : (InfoListener) -> Unit {
    override operator fun invoke(listener: InfoListener) {
        listener.onInfoListRemoved(body.roomId, body.deviceList)
    }
}
