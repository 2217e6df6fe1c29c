package com.raltevio.elink.manager

import com.raltevio.elink.RoomRequest
import com.raltevio.elink.type.Scene

/** 场景管理，场景相关的能力 */
interface SceneManager {

    /** 监听场景列表的变化 */
    fun addSceneListener(listener: SceneListener)

    /** 保存场景 */
    fun saveScene(scene: Scene, callback: StringCallback)

    /** 获取所有已保存的场景 */
    fun loadScenes(houseId: String, callback: SceneListCallback)

    /** 删除场景 */
    fun deleteScene(houseId: String, sceneId:String, callback: StringCallback)

    /** 场景排序 */
    fun sortScenes(params: Map<String, String>, callback: RoomRequest)

    /** 修改场景 */
    fun modifyScene(scene: Scene, callback: StringCallback)

    /** 执行场景 */
    fun runScene(houseId:String, sceneId:String, callback: StringCallback)
}
