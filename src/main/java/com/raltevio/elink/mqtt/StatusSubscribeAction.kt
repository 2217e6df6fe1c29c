/*
 * Subscribes to the current token's status topic with a new StatusMessageListener, then sets
 * paused, even when no client exists.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.utils.TokenHolder

class StatusSubscribeAction : () -> Unit {
    override operator fun invoke() {
        val userToken = TokenHolder.token
        MqttClientManager.mqttClient?.subscribe("/sub/status/$userToken", StatusMessageListener())
        MqttClientManager.paused.set(true)
    }
}
