/*
 * Declares the presenter, built with the edit-scene view that the fragment passes in initView2.
 */
package com.talrirex.smarthome.scene.editscene

class EditScenePresenter(mView: EditSceneContract.EditSceneView)
