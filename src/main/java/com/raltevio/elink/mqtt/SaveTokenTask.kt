/*
 * Restarts the MQTT connection from the stored token, and does nothing when the token is empty.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.utils.TokenHolder

/**
 * 读取令牌，令牌非空时交由 MqttClientManager 重新处理连接
 */
internal object SaveTokenTask : () -> Unit {
    
    override fun invoke() {
        val token = TokenHolder.token
        if (token.isNotEmpty()) {
            // Stopping comes first, then ConnectIfNeeded is built and invoked at once.
            MqttClientManager.stop()
            ConnectIfNeeded(token)()
        }
        // 令牌为空时不执行任何操作
    }
}
