/*
 * Declares the device operations the SDK exposes: connecting, querying and commanding devices,
 * binding and unbinding them, updating parameters, and registering controllers. Results come back
 * in three styles: Kotlin lambdas, suspend return values and Callback2-based callbacks.
 */
package com.raltevio.elink

import com.raltevio.elink.type.Device
import com.raltevio.elink.type.ElinkError
import com.raltevio.elink.type.ProductManufacturer

interface DeviceService {
        /**
         * This method is lambda-based: success yields a String and failure yields an ElinkError,
         * not the integer codes that Callback2 uses.
         */
        fun connectDevice(
            productKey: String,
            deviceId: String,
            provider: ProductManufacturer,
            onSuccess: (String) -> Unit,
            onError: (ElinkError) -> Unit
        )

        /**
         * Returns the Device directly with no error callback, so the caller handles failure around
         * the call.
         */
        suspend fun fetchDeviceInfo(deviceId: String): Device
        suspend fun sendCommandList(deviceId: String, commandList: List<String>)
        fun fetchDeviceList(houseId: String, callback: DeviceListCallback)
        /**
         * Takes Callback2<in String>, so any callback that accepts a supertype of String fits
         * here, unlike the StringCallback in bindDeviceWithName.
         */
        fun bindDevice(
            houseId: String,
            name: String,
            sn: String,
            callback: Callback2<in String>
        )

        fun bindDeviceWithName(
            houseId: String,
            name: String,
            sn: String,
            callback: StringCallback
        )

        fun updateDeviceParams(
            deviceId: String,
            params: Map<String, String>,
            callback: StringCallback
        )

        fun sendSdkRequest(params: Map<String, String>, callback: RoomRequest)

        /**
         * 注册设备控制监听
         * @param controller 设备控制监听
         */
        fun registerController(controller: DeviceController)

        /**
         * 解绑设备，按厂商选择解绑方式
         */
        fun delete(
            houseId: String,
            deviceId: String,
            manufacturer: ProductManufacturer,
            okBlock: (String) -> Unit,
            errBlock: (ElinkError) -> Unit
        )

        /**
         * 注销设备控制监听
         * @param controller 设备控制监听
         */
        fun unregisterController(controller: DeviceController)
    }
