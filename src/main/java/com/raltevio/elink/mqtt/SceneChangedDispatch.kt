/*
 * Passes the changed Scene object, as received, to a SceneListener's onSceneChanged, with the call
 * wrapped in runWithValue.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.manager.SceneListener
import com.raltevio.elink.type.Scene
import com.raltevio.elink.utils.runWithValue

/**
 * 场景变更事件分发
 */
internal class SceneChangedDispatch(
    private val body: Scene
) : (SceneListener) -> Unit {
    
    /**
     * 执行分发逻辑
     */
    private fun dispatchScene(it: SceneListener) {
        it.onSceneChanged(body)
    }
    
    override fun invoke(it: SceneListener) {
        it.runWithValue { dispatchScene(it) }
    }
}
