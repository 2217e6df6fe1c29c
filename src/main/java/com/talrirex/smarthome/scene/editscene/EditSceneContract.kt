/*
 * Declares the contract that holds the view interface for the scene editing screen.
 */
package com.talrirex.smarthome.scene.editscene

class EditSceneContract {
    interface EditSceneView {

    }
}
