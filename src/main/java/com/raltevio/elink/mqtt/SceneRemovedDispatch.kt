/*
 * Tells a SceneListener that a scene was removed by passing only the message's sceneId to
 * onSceneRemoved, with the call wrapped in runWithValue.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.manager.SceneListener
import com.raltevio.elink.utils.runWithValue

/**
 * 场景删除事件分发
 */
internal class SceneRemovedDispatch(
    private val body: MqttClientManager.SceneMsg
) : (SceneListener) -> Unit {
    
    /**
     * 执行分发逻辑
     */
    private fun dispatchPayload(it: SceneListener) {
        it.onSceneRemoved(body.sceneId)
    }
    
    override fun invoke(it: SceneListener) {
        it.runWithValue { dispatchPayload(it) }
    }
}
