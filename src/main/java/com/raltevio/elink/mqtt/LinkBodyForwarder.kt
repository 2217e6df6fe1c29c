/*
 * Wraps a HouseDelMsg in a LinkBodyNotifier and passes that to the listener's runWithValue
 * extension for delivery.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.ItemListener
import com.raltevio.elink.utils.runWithValue

class LinkBodyForwarder : (ItemListener, MqttClientManager.HouseDelMsg) -> Unit {
    override operator fun invoke(listener: ItemListener, item: MqttClientManager.HouseDelMsg) =
        listener.runWithValue(LinkBodyNotifier(item))
}
