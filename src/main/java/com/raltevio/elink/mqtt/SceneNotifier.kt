/*
 * When invoked, hands the Scene to the given listener's onSceneSaved callback.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.manager.SceneListener
import com.raltevio.elink.type.Scene

class SceneNotifier(private val body: Scene) : (SceneListener) -> Unit {
    override operator fun invoke(listener: SceneListener) {
        listener.onSceneSaved(body)
    }
}
