/*
 * When invoked, reports the HouseDelMsg's houseId to the given listener through onItemError.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.ItemListener

class LinkBodyNotifier(private val body: MqttClientManager.HouseDelMsg) : (ItemListener) -> Unit {
    override operator fun invoke(listeners: ItemListener) {
        listeners.onItemError(body.houseId)
    }
}
