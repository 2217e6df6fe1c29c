package com.raltevio.elink.type

import android.content.Context

/**
 * 设备加载器接口
 */
interface DeviceLoader {
    /**
     * 加载设备信息
     * @param context 应用上下文
     * @param pageNo 设备分页
     * @param onSuccess 成功回调
     * @param onError 错误回调
     */
    fun loadDevices(
        context: Context,
        pageNo: Int,
        onSuccess: (device: Device) -> Unit,
        onError: (error: ElinkError) -> Unit
    )

    /**
     * 重试加载
     * @param retry 重试回调
     * @param onError 错误回调
     */
    fun retryLoad(
        retry: () -> Unit,
        onError: (ElinkError) -> Unit
    )
}
