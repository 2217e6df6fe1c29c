package com.talrirex.smarthome.manager.event

class SceneEvent {

    var type: Int = 0
    var houseId: String? = null
    var sceneId: String? = null
    var errorCode: Int = 0

    override fun toString(): String {
        return "SceneEvent(type=$type, houseId=$houseId, sceneId=$sceneId, errorCode=$errorCode)"
    }

    companion object
}
