/*
 * Wraps a Scene in a SceneNotifier and passes that to the listener's runWithValue extension,
 * leading to onSceneSaved.
 */
package com.raltevio.elink.mqtt

import com.raltevio.elink.manager.SceneListener
import com.raltevio.elink.type.Scene
import com.raltevio.elink.utils.runWithValue

class SceneForwarder : (SceneListener, Scene) -> Unit {
    override operator fun invoke(listener: SceneListener, item: Scene) =
        listener.runWithValue(SceneNotifier(item))
}
