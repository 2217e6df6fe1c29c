package com.raltevio.elink.impl

import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.Device2
import com.raltevio.elink.type.ElinkError
import com.raltevio.elink.type.ErrorFactory
import com.raltevio.elink.utils.runOnMainWith

/**
 * Shared devices only drop the share record, found by shareDetail.id. Owned devices are deleted
 * from their house.
 */
fun Device.delete(
    okBlock: (deviceId: String) -> Unit,
    errBlock: (err: ElinkError) -> Unit
) {
    if (isShared) {
        ElinkSdk.taskManager.removeSharedDevice(deviceId, shareDetail.id, object : RoomRequest {
            override fun onRequestDone() {
                // Returns this device's id, not a value from the request.
                okBlock.runOnMainWith(this@delete.deviceId)
            }

            override fun onError(code: Int) {
                // The removal code is passed through with an empty message.
                errBlock.runOnMainWith(
                    ErrorFactory.create(code, "")
                )
            }
        })
    } else {
        // The manufacturer is passed on so the service can pick the matching unbind path.
        ElinkSdk.deviceService.delete(
            houseId,
            deviceId,
            productManufacturer,
            okBlock,
            errBlock
        )
    }
}

/**
 * Same routing as Device.delete, applied to Device2.
 */
fun Device2.delete(
    okBlock: (deviceId: String) -> Unit,
    errBlock: (err: ElinkError) -> Unit
) {
    if (isShared) {
        ElinkSdk.taskManager.removeSharedDevice(deviceId, shareDetail.id, object : RoomRequest {
            override fun onRequestDone() {
                okBlock.runOnMainWith(this@delete.deviceId)
            }

            override fun onError(code: Int) {
                errBlock.runOnMainWith(
                    ErrorFactory.create(code, "")
                )
            }
        })
    } else {
        ElinkSdk.deviceService.delete(
            houseId,
            deviceId,
            productManufacturer,
            okBlock,
            errBlock
        )
    }
}
