/*
 * Describes a range group row: its unit, bounds defaulting to 0 to 100, the current stateValue and
 * an enabled flag, all publicly writable.
 */
package com.talrirex.smarthome.scene.devicestateselect.model

/**
 * @Description: 范围值item的父项数据
 */
@Suppress("RedundantVisibilityModifier")
class RangeDeviceState : DeviceStateBase() {

   var unit: String?=null

   var minNumber = 0 //最小值

   var maxNumber = 100 //最大值

   var stateValue:String?=null

   var enabled: Boolean = false

    override fun toString(): String {
        return "RangeDeviceStateModel(mUnit=$unit, mMinNumber=$minNumber, " +
                "mMaxNumber=$maxNumber, mStateValue=$stateValue)"
    }

}
