/*
 * Reacts to Wi-Fi configuration scan results by choosing one scanned device, binding it and then
 * configuring its network. Each scan list is filtered in a GlobalScope coroutine. Only devices of
 * productUuid that are unbound and whose feedid is not yet in the shared pendingSet survive, and
 * the first survivor is activated through ActivateManager. A valid bind result passes its feedId,
 * with ssid, password and callback, to DeviceConfigurator.configureDevice. Failures of
 * configuration or binding are only logged.
 */
package com.talrirex.jdsdk.device

import com.jd.smartcloudmobilesdk.activate.ActivateManager
import com.jd.smartcloudmobilesdk.activate.BindCallback
import com.jd.smartcloudmobilesdk.activate.BindResult
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiConfigCallback
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice
import com.raltevio.elink.utils.AsyncUtils
import com.talrirex.jdsdk.SdkLogger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentSkipListSet

class ConfigNetCallback(
    private val productUuid: String,
    private val pendingSet: ConcurrentSkipListSet<String>,
    private val ssid: String,
    private val password: String,
    private val callback: DeviceOpCallback
) : WiFiConfigCallback {
    override fun onConfigFailed(wiFiConfigInfo: String?) {
        SdkLogger.d("ConfigNetwork failed $wiFiConfigInfo")
    }

    override fun onScanResult(deviceList: MutableList<WiFiScanDevice>?) {
        // The body reads the captured scan list, not its parameter; the result is the first device
        // left after all filters, or null when none remain.
        val filterDevice: suspend (List<WiFiScanDevice>?) -> WiFiScanDevice? = {
            SdkLogger.d("ConfigNetwork sucess $deviceList")
            deviceList?.filter { it.productuuid == productUuid }
                ?.filter {
                    // An empty or "0" feedid counts as unbound without a query; any other feedid
                    // must get status 0 from queryBindStatus.
                    if (it.feedid.isEmpty() || it.feedid == "0") true
                    else {
                        // 设备未绑定才可以配网方式
                        DeviceConfigurator.queryBindStatus(it.feedid) == 0
                    }
                }
                ?.filter {
                    // 过滤重复
                    if (pendingSet.contains(it.feedid)) false
                    else {
                        // Every device reaching this filter is recorded, even though only the
                        // first is activated, and this class never removes entries, so later scans
                        // skip those feedids.
                        pendingSet.add(it.feedid);
                        true
                    }
                }
                ?.takeIf { it.isNotEmpty() }
                ?.get(0)
        }
        val activateDevice: (WiFiScanDevice) -> Unit = { deviceList ->
            // 激活设备
            SdkLogger.d("activateBindDevice  $deviceList")
            ActivateManager().activateBindDevice(deviceList, object : BindCallback {
                override fun onSuccess(device: WiFiScanDevice?, result: BindResult?) {
                    AsyncUtils.launchOnMain {
                        SdkLogger.d("activateBindDevice onSuccess $device/$result")
                        // The bind result counts only when bindStatus is 1 and feedId is neither
                        // empty nor "0"; for example bindStatus 1 with feedId "0" becomes null,
                        // and the second lambda covers the no-bind case by stopping smart config
                        // 5000 ms later.
                        AsyncUtils.coroutineScope(
                            device,
                            result?.let { if (it.bindStatus != 1 || it.feedId.isEmpty() || it.feedId == "0") null else it },
                            { d, bindResult ->
                                // 配置设备
                                DeviceConfigurator.configureDevice(
                                    bindResult.feedId,
                                    d.productuuid,
                                    ssid,
                                    password,
                                    callback
                                )
                            },
                            {
                                SdkLogger.w("无设备绑定返回")
                                GlobalScope.launch {
                                    // 延时关闭配网
                                    delay(5000)
                                    DeviceConfigurator.stopSmartConfig()
                                }
                            }
                        )
                    }
                }

                // Bind failures and errors are only logged, and the device's feedid stays in
                // pendingSet.
                override fun onFailure(device: WiFiScanDevice?, error: String?) {
                    SdkLogger.w("bind error device = $device error = $error")
                }

                override fun onError(device: WiFiScanDevice?, response: String?) {
                    SdkLogger.w("bind failure device = $device response = $response")
                }
            })
        }
        GlobalScope.launch {
            filterDevice(deviceList)?.let(activateDevice)
        }
    }

}
