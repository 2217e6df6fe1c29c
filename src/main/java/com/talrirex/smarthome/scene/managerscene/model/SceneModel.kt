/*
 * Pairs an optional Scene with an optional title string, both null by default.
 */
package com.talrirex.smarthome.scene.managerscene.model

import com.raltevio.elink.type.Scene

data class SceneModel(
    val scene: Scene? = null,
    val title: String? = null
)
