/*
 * On close, drops the shared MQTT client reference and clears the paused and reconnecting flags.
 */
package com.raltevio.elink.mqtt

import java.io.Closeable

class ClientCloser : Closeable {
    override fun close() {
        MqttClientManager.logger.debug("stop autoclose")
        MqttClientManager.mqttClient = null
        MqttClientManager.paused.set(false)
        MqttClientManager.reconnecting.set(false)
    }
}
