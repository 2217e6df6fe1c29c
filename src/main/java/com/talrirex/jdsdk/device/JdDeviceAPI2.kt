/*
 * Implements DeviceConfigurator by passing each request to JdDeviceHelper (this package's own
 * DeviceConfigurator) or the JD control SDK, and turns their callbacks into okBlock/errBlock calls
 * with integer error codes wrapped as ElinkError. Wi-Fi and sub-device pairing use
 * DeviceOpCallback adapters that drop progress updates. Product-config lookup picks its query from
 * the product's config type, and wired configuration always fails. startLogin runs in a background
 * coroutine: it first calls checkAuth, which reports the error and aborts if authorization fails,
 * and then unbinds the device.
 */
package com.talrirex.jdsdk.device

import android.content.Context
import com.jd.smartcloudmobilesdk.devicecontrol.DeviceControlManager
import com.raltevio.elink.Callback2
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.manager.ConfigParam
import com.raltevio.elink.manager.DeviceConfigDesc
import com.raltevio.elink.manager.DeviceConfigurator
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.ElinkError
import com.raltevio.elink.type.ErrorFactory
import com.raltevio.elink.type.ProductConfigType
import com.raltevio.elink.type.ProductDetail
import com.raltevio.elink.utils.AsyncUtils
import com.talrirex.jdsdk.JdSdkErrors
import com.talrirex.jdsdk.SdkLogger
import com.talrirex.jdsdk.auth.AuthHelper
import com.talrirex.jdsdk.device.DeviceConfigDesc as JdConfigDescription
import com.talrirex.jdsdk.device.DeviceConfigurator as JdDeviceHelper
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.yield

object JdDeviceAPI2 : DeviceConfigurator {

    /**
     * Adds a sub-device under param.parentDeviceId. On success it sends the parent a command list
     * naming the new device before reporting, so okBlock runs inside the coroutine started by
     * AsyncUtils.launchDefault.
     */
    override fun startSubConfig(
        context: Context,
        param: ConfigParam.SubParam,
        type: Int,
        okBlock: (Device) -> Unit,
        errBlock: (ElinkError) -> Unit
    ) {
        JdDeviceHelper.addSubDevice(
            null,
            param.parentDeviceId,
            param.productDetail.productKey,
            param.houseId,
            param.remark,
            type,
            object : DeviceOpCallback {
                override fun onError(code: Int) {
                    errBlock.invoke(ElinkError(code))
                }

                // Progress updates are ignored, so the caller only sees the final result.
                override fun onProgress(done: Int, total: Int) {
                }

                override fun onSuccess(data: Device) {
                    AsyncUtils.launchDefault {
                        // runCatching swallows any failure of sendCommandList, so okBlock still
                        // gets the new device even if the parent never received the command.
                        runCatching {
                            ElinkSdk.deviceService
                                .sendCommandList(param.parentDeviceId, listOf(data.deviceId))
                        }
                        okBlock.invoke(data)
                    }
                }

            }
        )
    }

    override fun startWifiConfig(
        context: Context,
        param: ConfigParam.WifiParam,
        type: Int,
        okBlock: (Device) -> Unit,
        errBlock: (ElinkError) -> Unit
    ) {
        // Wifi配网参数
        JdDeviceHelper.startWifiConfig(
            param.productDetail.productKey,
            param.wifiSSID,
            param.wifiPwd,
            param.houseId,
            param.remark,
            type,
            object : DeviceOpCallback {
                override fun onError(code: Int) {
                    errBlock(ElinkError(code))
                }

                override fun onProgress(done: Int, total: Int) {
                }

                // Passes the configured device through unchanged.
                override fun onSuccess(data: Device) {
                    okBlock(data)
                }
            }
        )
    }

    override fun startWiredConfig(
        context: Context,
        param: ConfigParam.WiredParam,
        type: Int,
        okBlock: (Device) -> Unit,
        errBlock: (ElinkError) -> Unit
    ) {
        // Wired configuration is not supported here: errBlock always gets code -1 and okBlock is
        // never called.
        errBlock(ErrorFactory.createError(-1, "不支持"))
    }

    override fun startSubConfigWithoutContext(
        param: ConfigParam.SubParam,
        okBlock: () -> Unit,
        errBlock: (ElinkError) -> Unit
    ) {
        // okBlock fires once the gateway device fetch reports done, and a RoomRequest error code
        // is wrapped as ElinkError.
        JdDeviceHelper.fetchGatewayDevices(
            object : RoomRequest {
                override fun onRequestDone() = okBlock()
                override fun onError(code: Int) = errBlock(ElinkError(code))
            }
        )
    }

    override fun startProductConfig(
        productDetail: ProductDetail,
        okBlock: (DeviceConfigDesc) -> Unit,
        errBlock: (ElinkError) -> Unit
    ) {
        // Logs the product name, whether it is a sub-device product, and its key to stdout.
        println(">>>>> getConfigDescription ${productDetail.productName to (productDetail.configType == ProductConfigType.SUB_DEV_CONFIG) to productDetail.productKey}")

        // Every config type except SUB_DEV_CONFIG goes through queryProduct, and sub-device
        // products use querySubDeviceProduct. Both copy the result's icon and desc into a
        // DeviceConfigDesc.
        if (!(productDetail.configType == ProductConfigType.SUB_DEV_CONFIG)) {
            productDetail.productKey.let { uuid ->
                println(">>> uuid $uuid")
                JdDeviceHelper.queryProduct(
                    uuid,
                    object : Callback2<JdConfigDescription> {
                        override fun onError(code: Int) {
                            // Keeps the helper's error code but replaces its message with the
                            // default message.
                            errBlock(ElinkError(code, ErrorFactory.createDefaultMessage()))
                        }

                        override fun onSuccess(data: JdConfigDescription) {
                            okBlock.invoke(DeviceConfigDesc(data.icon, data.desc))
                        }

                    }

                )
            }
        } else {
            JdDeviceHelper.querySubDeviceProduct(
                productDetail.productKey,
                object : Callback2<JdConfigDescription> {
                    override fun onError(code: Int) {
                        errBlock(ElinkError(code, ErrorFactory.createDefaultMessage()))
                    }

                    override fun onSuccess(data: JdConfigDescription) {
                        okBlock.invoke(DeviceConfigDesc(data.icon, data.desc))
                    }

                }
            )
        }
    }

    /**
     * 解绑设备
     *
     * @param deviceId 设备id
     */
    override fun startLogin(
        houseId: String,
        deviceId: String,
        okBlock: (String) -> Unit,
        errBlock: (ElinkError) -> Unit
    ) {
        // The body runs in a coroutine because checkAuth is a suspend function and aborts by
        // cancellation.
        AsyncUtils.launchDefault {
            // When authorization fails, errBlock has already been called and the
            // CancellationException from checkAuth ends this block, so none of the steps below
            // run.
            checkAuth(errBlock)

            // An empty id, like the "0" case below, is treated as already done: okBlock gets the
            // id back and no unbind request is sent.
            if (deviceId.isEmpty()) {
                okBlock.invoke(deviceId)
                return@launchDefault
            }

            if (deviceId == "0") {
                okBlock.invoke(deviceId)
                return@launchDefault
            }

            // On success the caller gets the same deviceId back. On failure the caller always gets
            // code -300 and none of the SDK response's own details.
            DeviceControlManager.unbindDevice(
                deviceId,
                "1",
                JdDeviceHelper.createResponseCallback(
                    { okBlock.invoke(deviceId) },
                    {
                        SdkLogger.log("JdSdk 解绑[$deviceId]失败, 通知用户 [-300]")
                        errBlock.invoke(ErrorFactory.createError(-300, "JdSdk 解绑[$deviceId]失败."))
                    }
                )
            )

        }
    }

    override fun startWifiFlow(okBlock: () -> Unit, errBlock: (ElinkError) -> Unit) {
        // Reports success once the gateway list fetch completes.
        JdDeviceHelper.fetchGatewayList(object : RoomRequest {
            override fun onRequestDone() = okBlock()
            override fun onError(code: Int) = errBlock(ElinkError(code))
        })
    }

    override fun startWiredFlow(okBlock: () -> Unit, errBlock: (ElinkError) -> Unit) {
        // Succeeds at once without making any request.
        okBlock()
    }

    // 未授权时通知 errBlock 并取消当前协程作用域
    suspend fun checkAuth(errBlock: (ElinkError) -> Unit) = coroutineScope {
        // The authorization check runs on every call, and only a false result takes the failure
        // path.
        if (!AuthHelper.authorizeBlocking()) {
            errBlock.invoke(ErrorFactory.createError(JdSdkErrors.NOT_AUTHORIZED.errorCode, "未授权或授权过期"))
            // cancel() only marks this inner scope as cancelled. yield() is the suspension point
            // that then throws CancellationException, which coroutineScope rethrows to the caller.
            cancel()
            yield()
        }
    }
}
