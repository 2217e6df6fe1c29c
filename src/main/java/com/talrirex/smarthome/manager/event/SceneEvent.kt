/*
 * Mutable holder of a scene event's type, house and scene ids and error code, with toString
 * listing all four fields.
 */
package com.talrirex.smarthome.manager.event

class SceneEvent {

    /**
     * Defaults to 0, which matches none of the SceneEventType constants.
     */
    var type: Int = 0
    var houseId: String? = null
    var sceneId: String? = null
    var errorCode: Int = 0

    override fun toString(): String {
        return "SceneEvent(type=$type, houseId=$houseId, sceneId=$sceneId, errorCode=$errorCode)"
    }

    companion object

    /** The types SceneManager.postSceneEvent posts: 1 add, 2 delete, 3 update. */
    object SceneEventType {
        const val ADD_TMP_SCENE = 1
        const val DELETE_SCENE = 2
        const val UPDATE_SCENE = 3
    }
}
