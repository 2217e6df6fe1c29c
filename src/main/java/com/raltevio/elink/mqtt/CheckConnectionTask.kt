/*
 * Logs the MQTT client state, then restarts heartbeat and polling when the client is connected, or
 * runs SaveTokenTask to reconnect; the state lives in flags shared through MqttClientManager.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.TokenHolder

/**
 * 检查连接状态任务
 */
internal object CheckConnectionTask : () -> Unit {
    
    override fun invoke() {
        // 记录连接状态
        MqttClientManager.logger.info(
            "[MqttLoop] token [${TokenHolder.token.takeLast(4)}] connect " +
                    "[${MqttClientManager.mqttClient?.isConnected}] status [${MqttClientManager.paused.get()}] " +
                    "alarm [${MqttClientManager.reconnecting.get()}]"
        )
        
        // 检查mqttClient是否已连接
        val mqttClient = MqttClientManager.mqttClient
        // A null client counts as disconnected through the elvis default; when connected,
        // heartbeat restarts only while paused is false and polling only while reconnecting is
        // false, and the two checks are independent.
        if ((mqttClient?.isConnected ?: false)) {
            // 重置运行标志
            MqttClientManager.running.set(false)
            
            // 唤醒心跳协程
            if (!MqttClientManager.paused.get()) {
                MqttClientManager.startHeartbeat()
            }
            
            // 唤醒轮询协程
            if (!MqttClientManager.reconnecting.get()) {
                MqttClientManager.startPolling()
            }
        } else {
            // 未连接，执行连接操作
            AsyncUtils.runBlock(SaveTokenTask)
        }
    }
}
