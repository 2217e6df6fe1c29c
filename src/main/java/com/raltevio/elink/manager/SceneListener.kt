/*
 * Receives scene save, removal and change events after registration through addSceneListener.
 */
package com.raltevio.elink.manager

import com.raltevio.elink.type.Scene

interface SceneListener {

    /** 保存了场景 */
    fun onSceneSaved(scene: Scene)

    /** 删除了场景 */
    fun onSceneRemoved(sceneId:String)

    /** 场景发生了变化 */
    fun onSceneChanged(scene: Scene)
}
