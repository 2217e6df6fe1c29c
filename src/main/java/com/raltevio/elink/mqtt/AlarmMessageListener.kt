/*
 * Receives alarm-topic messages and drops a payload identical to the one before it. It parses the
 * rest with Gson into AlarmFromJson and sends each registered device observer a DeviceAlarmMessage
 * on the main thread.
 */
package com.raltevio.elink.mqtt

import com.google.gson.Gson
import com.raltevio.elink.impl.CallbackRegistry
import com.raltevio.elink.type.DeviceAlarmMessage
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.TokenHolder
import org.eclipse.paho.client.mqttv3.IMqttMessageListener
import org.eclipse.paho.client.mqttv3.MqttMessage

class AlarmMessageListener : IMqttMessageListener {
    override fun messageArrived(topic: String?, message: MqttMessage?) {
        MqttClientManager.logger.debug("messageArrived alarm $topic $message")
        AsyncUtils.runOrLogException {
            // The topic is compared against the token read at arrival time, so messages still
            // arriving for an earlier token's subscription fall through untouched.
            if (topic == "/sub/alarm/${TokenHolder.token}") {

                // Skip a payload identical to the previous one
                val gsonHash = AsyncUtils.sha256Hex(message.toString())
                // Only the immediately previous payload is remembered, and it is held per listener
                // instance; AlarmSubscribeAction creates a new listener on every subscribe, so
                // resubscribing starts the check fresh.
                if (gsonHash == lastMessage) return@runOrLogException
                lastMessage = gsonHash
                val gson = Gson()
                val gsonOut = gson.fromJson(message.toString(), MqttClientManager.AlarmFromJson::class.java)

                // Send alarm received notification
                if (gsonOut != null) {
                    for (listener in CallbackRegistry.deviceObservers.keys) {
                        AsyncUtils.launchOnMain {
                            listener.onResult(
                                DeviceAlarmMessage(gsonOut.elinkId, gsonOut.message)
                            )
                        }
                    }
                }
            }
        }
    }

    private var lastMessage = ""
}
