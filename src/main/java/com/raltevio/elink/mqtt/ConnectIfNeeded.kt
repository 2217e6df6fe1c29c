/*
 * Creates the MQTT client and starts its connection only while MqttClientManager.mqttClient is
 * null. The user name, password and client id are built from the auth data and token, and the new
 * client is stored on MqttClientManager before MqttClientManager.connectClient connects it.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.config.DomainConfig
import com.raltevio.elink.http.auth.AuthStore
import com.raltevio.elink.utils.AsyncUtils
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.net.URI

/**
 * 尚未创建 MQTT 客户端时,创建客户端并连接到 MQTT 服务器。
 */
internal class ConnectIfNeeded(
  private val token: String
): () -> Boolean {

    override fun invoke(): Boolean = connectIfNeeded()

    /**
     * Returns true in both branches; once mqttClient is set, the token argument is ignored.
     */
    private fun connectIfNeeded(): Boolean {
        // 第一次还没连接上就先连接上吧。
        if (MqttClientManager.mqttClient == null) {
            MqttClientManager.logger.info("start2")
            // This is stored before the username is built, because the username reads the token
            // back from MqttClientManager.
            MqttClientManager.token = token
            val authData = AuthStore.getAuthData()
            val time = System.currentTimeMillis() / 1000
            val uri = URI(DomainConfig.currentDomain.emq)
            // This removes surrounding spaces, underscores and hyphens, so " ab_c-d " becomes
            // "abcd"; the same cleaned id goes into the password hash and the client id.
            val devId = authData.devId.trim().replace("_", "").replace("-", "")
            val packageName = authData.packageName.replace("_", ".")
            val username = "${authData.appId}_LE_${MqttClientManager.token}"
            // The hash input is devId, appId, appKey and token concatenated in that order.
            val password = "sign=${AsyncUtils.sha256Hex(
                "$devId${authData.appId}" +
                        "${authData.appKey}$token"
            )}"
            val clientId = "${authData.appId}_LE_${devId}_$packageName"
            logger@ MqttClientManager.logger.info(
                "host $uri clientId $clientId"
            )
            val options = MqttConnectOptions()
            options.keepAliveInterval = 60
            options.isCleanSession = true
            options.isAutomaticReconnect = false
            options.userName = username
            options.password = password.toCharArray()
            // The client is stored before connecting, so any later call skips this block.
            MqttClientManager.mqttClient = MqttClient(
                uri.toString(),
                clientId,
                MemoryPersistence()
            )
            MqttClientManager.connectClient(token, MqttClientManager.mqttClient!!, options)
        }
        return true
    }
}
