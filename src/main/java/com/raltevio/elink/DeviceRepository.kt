package com.raltevio.elink

/**
 * 网络服务接口
 */
interface DeviceRepository {
        /**
         * 注册设备监听
         * @param listener 设备监听
         */
        fun registerDeviceListener(listener: DeviceCallback2)

        /**
         * 取消注册设备监听
         * @param listener 设备监听
         */
        fun unregisterDeviceListener(listener: DeviceCallback2)

        /**
         * 获取设备信息
         * @param productKey 产品key
         * @param deviceId 设备ID
         */
        fun fetchDeviceInfo(productKey: String, deviceId: String, page: String, callback: InfoCallback)

        /**
         * 获取设备信息
         * @param productKey 产品key
         * @param deviceId 设备ID
         */
        fun fetchDeviceInfoDetailed(
            houseId: String,
            productKey: String,
            deviceId: String,
            name: String,
            page: String,
            callback: InfoCallback
        )

        /**
         * 批量获取设备状态列表
         *
         * @param deviceDids 设备ID列表
         * @param callback 获取设备信息回调
         */
        fun fetchDevicesByIds(
            deviceDids: List<String>,
            callback: StatusCallback
        )
    }
