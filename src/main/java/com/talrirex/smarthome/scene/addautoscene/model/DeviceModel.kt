package com.talrirex.smarthome.scene.addautoscene.model

import com.raltevio.elink.type.Device
import java.io.Serializable

/**
 * @Description:  设备列表
 */
data class DeviceModel(var mDevice: Device, var mSelectState: String) :
        Serializable {

}
