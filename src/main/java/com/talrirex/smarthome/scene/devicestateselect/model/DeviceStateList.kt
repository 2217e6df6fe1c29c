/*
 * Row data holding a list of EnumDeviceState options with the base fields.
 */
package com.talrirex.smarthome.scene.devicestateselect.model

/**
 * @Description: 一般子项数据
 */
@Suppress("RedundantVisibilityModifier")
class DeviceStateList :DeviceStateBase() {

    var mStates: List<EnumDeviceState> = ArrayList()

}
