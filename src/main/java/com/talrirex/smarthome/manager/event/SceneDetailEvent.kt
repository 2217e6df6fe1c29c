/*
 * Mutable holder of a scene-detail event's type, house and scene ids, and error code.
 */
package com.talrirex.smarthome.manager.event

class SceneDetailEvent {

    var type: Int = 0
    var houseId: String? = null
    var sceneId: String? = null
    var errorCode: Int = 0

    companion object
}
