/*
 * Subscribes to the current token's alarm topic with a new AlarmMessageListener, then sets
 * reconnecting, even when no client exists.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.utils.TokenHolder

class AlarmSubscribeAction : () -> Unit {
    override operator fun invoke() {
        val userToken = TokenHolder.token
        MqttClientManager.mqttClient?.subscribe("/sub/alarm/$userToken", AlarmMessageListener())
        MqttClientManager.reconnecting.set(true)
    }
}
