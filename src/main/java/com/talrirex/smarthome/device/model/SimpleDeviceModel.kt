/*
 * Holds a device's icon id and name, plus a mutable list of tip strings that, being declared in
 * the class body, is left out of the data-class equals, hashCode, toString and copy.
 */
package com.talrirex.smarthome.device.model

import java.io.Serializable

data class SimpleDeviceModel(
    var deviceIcon: Int,
    var deviceName: String
) : Serializable {
    var mTipList = mutableListOf<String>()
}
