/*
 * Logs every status-topic message and passes the payload text to MqttClientManager.parseMessage,
 * inside runOrLogException.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.TokenHolder
import org.eclipse.paho.client.mqttv3.IMqttMessageListener
import org.eclipse.paho.client.mqttv3.MqttMessage

class StatusMessageListener : IMqttMessageListener {

    override fun messageArrived(topic: String?, message: MqttMessage?) {
        MqttClientManager.logger.debug("messageArrived status $topic $message")
        AsyncUtils.runOrLogException {
            // The token is read per message, so after it changes, messages from the old token's
            // subscription are ignored here.
            if (topic == "/sub/status/${TokenHolder.token}") {
                MqttClientManager.parseMessage(message.toString())
            }
        }
    }
}
