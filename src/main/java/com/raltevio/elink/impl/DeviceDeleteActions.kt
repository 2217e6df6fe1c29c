/*
 * Adds delete to both device models with the same split. A shared device goes to
 * shareManager.changeDeviceRoom with its owner's uid, and the RoomRequest replies are forwarded
 * through runOnMainWith. Any other device goes to deviceService.delete with its house and
 * manufacturer.
 */
package com.raltevio.elink.impl

import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.Device2
import com.raltevio.elink.type.ElinkError
import com.raltevio.elink.type.ErrorFactory
import com.raltevio.elink.utils.runOnMainWith

/**
 * Shared devices only drop the share record, found by the owner in shareDetail. Owned devices are deleted
 * from their house.
 */
fun Device.delete(
    okBlock: (deviceId: String) -> Unit,
    errBlock: (err: ElinkError) -> Unit
) {
    if (isShared) {
        ElinkSdk.shareManager.changeDeviceRoom(deviceId, shareDetail.ownerUid, object : RoomRequest {
            override fun onRequestDone() {
                // this@delete picks the receiver Device, not the anonymous RoomRequest, so okBlock
                // gets the deleted device's id.
                runOnMainWith(okBlock, this@delete.deviceId)
            }

            override fun onError(code: Int) {
                // Only the code is passed on, and the error message is left empty.
                runOnMainWith(errBlock, ErrorFactory.createError(code, ""))
            }
        })
    } else {
        // These callbacks are passed straight through without runOnMainWith, so the thread they
        // run on depends on deviceService.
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
 * Same flow as Device.delete, for the Device2 model, whose fields are id, sharedDetail and
 * manufacturer.
 */
fun Device2.delete(
    okBlock: (deviceId: String) -> Unit,
    errBlock: (err: ElinkError) -> Unit
) {
    if (isShared) {
        ElinkSdk.shareManager.changeDeviceRoom(id, sharedDetail.ownerUid, object : RoomRequest {
            override fun onRequestDone() {
                runOnMainWith(okBlock, this@delete.id)
            }

            override fun onError(code: Int) {
                runOnMainWith(errBlock, ErrorFactory.createError(code, ""))
            }
        })
    } else {
        ElinkSdk.deviceService.delete(
            houseId,
            id,
            manufacturer,
            okBlock,
            errBlock
        )
    }
}
