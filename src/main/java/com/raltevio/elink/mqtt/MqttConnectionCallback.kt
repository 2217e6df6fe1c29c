/*
 * Client-wide MQTT callback that logs each event at debug level. On connection loss it also sets
 * the shared running flag to true. Topic payloads are handled by the per-subscription listeners,
 * so messageArrived here only logs.
 */
package com.raltevio.elink.mqtt

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttMessage

class MqttConnectionCallback : MqttCallback {
    override fun connectionLost(cause: Throwable?) {
        MqttClientManager.logger.debug("connectionLost [callback] $cause")
        MqttClientManager.running.set(true)
    }

    override fun messageArrived(topic: String?, message: MqttMessage?) {
        MqttClientManager.logger.debug("messageArrived [callback] $topic/$message")
    }

    override fun deliveryComplete(token: IMqttDeliveryToken?) {
        MqttClientManager.logger.debug("deliveryComplete [callback] $token")
    }
}
