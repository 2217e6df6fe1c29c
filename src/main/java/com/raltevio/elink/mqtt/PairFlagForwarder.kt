/*
 * Wraps a RoomDevices message in a PairFlagNotifier and passes that to the listener's runWithValue
 * extension for delivery.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.InfoListener
import com.raltevio.elink.utils.runWithValue

class PairFlagForwarder : (InfoListener, MqttClientManager.RoomDevices) -> Unit {
    override operator fun invoke(listener: InfoListener, item: MqttClientManager.RoomDevices) =
        listener.runWithValue(PairFlagNotifier(item))
}
