package com.talrirex.smarthome.scene.devicestateselect.model

/**
 * @Description: 设备状态基类
 */
open class DeviceStateBase {
    var position: Int = 0
    var key: String = ""
    var value: String = ""
    var label: String = ""



    /**
     * The TYPE_ONE to TYPE_FIVE values 1 to 5 are read-only, so callers cannot change them.
     * They are the row types kept in position: TYPE_ONE an enum group, TYPE_TWO its list of
     * values (the wheel), TYPE_THREE a boolean group, TYPE_FOUR a range group, TYPE_FIVE its
     * range child.
     */
    companion object StateValues {
        private val typeOne = 1
        private val typeTwo = 2
        private val typeThree = 3
        private val typeFour = 4
        private val typeFive = 5

        val TYPE_ONE: Int
            get() {
                return typeOne
            }

        val TYPE_TWO: Int
            get() {
                return typeTwo
            }

        val TYPE_THREE: Int
            get() {
                return typeThree
            }

        val TYPE_FOUR: Int
            get() {
                return typeFour
            }

        val TYPE_FIVE: Int
            get() {
                return typeFive
            }


    }
}
