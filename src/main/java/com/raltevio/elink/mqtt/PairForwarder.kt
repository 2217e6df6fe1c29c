package com.raltevio.elink.mqtt

import com.raltevio.elink.PayloadListener
import com.raltevio.elink.utils.runWithValue

/**
 * Wraps the pair in a PairNotifier and hands it to runWithValue on the listener.
 */
class PairForwarder : (PayloadListener, MqttClientManager.RoomDevices) -> Unit {
    override operator fun invoke(listener: PayloadListener, item: MqttClientManager.RoomDevices) =
        listener.runWithValue(PairNotifier(item))
}
