/*
 * Declares the view role for the add-action screen; ActionView has no methods.
 */
package com.talrirex.smarthome.scene.addaction

class AddActionContract{
    interface ActionView{

    }
}
