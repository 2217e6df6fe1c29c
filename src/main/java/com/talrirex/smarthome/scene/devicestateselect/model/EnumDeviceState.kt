/*
 * Holds one enum-style option or group row. The full constructor maps deviceId into key,
 * profileType into position, profileKey into value and profileName into label, then stores the
 * action pair, the expand and check flags and the optional children. actionKey can be set only by
 * that constructor, and the empty constructor leaves it null. toString omits key, position and
 * label, and prints value as mProfileKey.
 */
package com.talrirex.smarthome.scene.devicestateselect.model

/**
 * @Description: 一般item的父项
 */
class EnumDeviceState : DeviceStateBase {


    var actionKey: String? = null
        private set

    var actionValue: String? = null

    var expanded = true

    var checked: Boolean = false

    var children: List<EnumDeviceState>? = null


    constructor() {

    }

    constructor(deviceId: String, profileType: Int, profileKey: String,
                profileName: String, actionKey: String, actionValue: String, isExpand: Boolean,
                isChecked: Boolean, childrenData: List<EnumDeviceState>?) {
        this.key = deviceId
        this.position = profileType
        this.value = profileKey
        this.label = profileName
        this.actionKey = actionKey
        this.actionValue = actionValue
        this.expanded = isExpand
        this.checked = isChecked
        this.children = childrenData
    }

    override fun toString(): String {
        return "EnumDeviceStateModel(mActionKey=$actionKey, mActionValue=$actionValue," +
                "" + " mIsExpand=$expanded," + " mIsChecked=$checked, mChildrenData=$children" +
                ",mProfileKey=$value)"
    }
}
