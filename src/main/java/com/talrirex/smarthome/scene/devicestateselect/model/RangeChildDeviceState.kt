/*
 * Carries the bounds, mode, step and ratio of a range row, along with a link to its
 * RangeDeviceState parent. Every property declared here has a private setter, so values come only
 * from the full constructor. The empty constructor leaves the range at 0 to 100, mode 0, step 0,
 * ratio 100 and no parent.
 */
package com.talrirex.smarthome.scene.devicestateselect.model

/**
 * @Description: 范围值子项数据
 */
@Suppress("RedundantVisibilityModifier")
class RangeChildDeviceState : DeviceStateBase {


    var minNumber = 0
        private set //最小值

    var maxNumber = 100
        private set //最大值

    var mode: Int = 0
        private set

    var step: Float = 0F
        private set

    var ratio : Float = 100F
        private set
    // 父项
    var parent: RangeDeviceState? = null
        private set

    constructor() {

    }



    constructor(min: Int, max: Int, mode: Int, step: Float, ratio:Float, parent: RangeDeviceState) {
        this.minNumber = min
        this.maxNumber = max
        this.mode = mode
        this.step = step
        this.ratio = ratio
        this.parent = parent
    }

    override fun toString(): String {
        return "RangeChildDeviceStateModel(mMinNumber=$minNumber, mMaxNumber=$maxNumber, " +
                "mMode=$mode, mParent=$parent)"
    }

}
