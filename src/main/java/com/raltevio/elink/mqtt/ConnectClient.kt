/*
 * Wraps a Paho MqttClient and its connect options as a no-argument function; invoking it calls
 * connect with the stored options.
 */
package com.raltevio.elink.mqtt

import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions

internal class ConnectClient(
  private val client: MqttClient,
  private val options: MqttConnectOptions
): () -> Unit {

    override fun invoke() {
        connectClient()
    }

    private fun connectClient() {
        client.connect(options)
    }
}
