/*
 * Presenter that AddActionFragment.initView2 creates from its ActionView.
 */
package com.talrirex.smarthome.scene.addaction

class AddActionPresenter {
    constructor(mView:AddActionContract.ActionView)
}
