package com.talrirex.smarthome.jsbridge.module

import android.app.Activity
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.raltevio.elink.StringCallback
import com.raltevio.mobile.jsbridge.CustomWebView
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.jsbridge.activity.DeviceDetailActivity
import com.talrirex.smarthome.jsbridge.b.JsMessageCodec
import com.talrirex.smarthome.manager.DeviceManager
import org.json.JSONObject

/**
 * Handlers of the device pages and the mall page:
 * - getDeviceInfo: answers with the device's JSON;
 * - sendCommand: data is a JSON object of property to value, sent to the device; the result goes
 *   back through JsCallbackHandler (codeSuccess, or codeDefault with the error code);
 * - shareDevice, configChild (data: {"childUuid": ...}) and authJdAccount: the local broadcasts
 *   that LocalBroadcastReceiver turns into the share, gateway-child and JD-account screens;
 * - closePage: finishes the activity that shows the page (the device page's, from its handler).
 */
class DeviceBridgeModule : JsBridgeModule {
    private val tag = "DeviceBridgeModule"

    override fun registerHandlers(webView: CustomWebView, deviceId: String?,
                                  handler: DeviceDetailActivity.JsCallbackHandler?) {
        webView.registerHandler("getDeviceInfo", object : CustomWebView.MessageHandler {
            override fun handle(data: Any?, callback: CustomWebView.Callback2) {
                val device = deviceId?.let { DeviceManager.instance.findFullDevice(it) }
                callback.onResponse(if (device == null) JSONObject() else JSONObject(device.toJson2()))
            }
        })
        webView.registerHandler("sendCommand", object : CustomWebView.MessageHandler {
            override fun handle(data: Any?, callback: CustomWebView.Callback2) {
                if (deviceId == null || handler == null) return
                val cmds = HashMap<String, String>()
                val json = if (data is JSONObject) data else JSONObject(data?.toString() ?: "{}")
                json.keys().forEach { cmds[it] = json.get(it).toString() }
                LogUtil.debug(tag, "sendCommand $deviceId $cmds")
                handler.callback = callback
                DeviceManager.instance.sendDeviceCommand(deviceId, cmds, object : StringCallback {
                    override fun onSuccess(data: String) {
                        handler.obtainMessage(JsMessageCodec.codeSuccess, "").sendToTarget()
                    }

                    override fun onError(errorCode: Int) {
                        handler.obtainMessage(JsMessageCodec.codeDefault, errorCode.toString()).sendToTarget()
                    }
                })
            }
        })
        webView.registerHandler("shareDevice", object : CustomWebView.MessageHandler {
            override fun handle(data: Any?, callback: CustomWebView.Callback2) {
                broadcast(webView, Intent("com.talrirex.action.SHARE_DEVICE").putExtra("deviceId", deviceId))
            }
        })
        webView.registerHandler("configChild", object : CustomWebView.MessageHandler {
            override fun handle(data: Any?, callback: CustomWebView.Callback2) {
                val json = if (data is JSONObject) data else JSONObject(data?.toString() ?: "{}")
                broadcast(webView, Intent("com.talrirex.action.CONFIG_CHILD")
                        .putExtra("deviceId", deviceId)
                        .putExtra("childUuid", json.optString("childUuid")))
            }
        })
        webView.registerHandler("authJdAccount", object : CustomWebView.MessageHandler {
            override fun handle(data: Any?, callback: CustomWebView.Callback2) {
                broadcast(webView, Intent("com.talrirex.action.JD_AUTH_ACCOUNT"))
            }
        })
        webView.registerHandler("closePage", object : CustomWebView.MessageHandler {
            override fun handle(data: Any?, callback: CustomWebView.Callback2) {
                // The shared web view lives on the application context: the device page's
                // activity comes from its handler.
                (handler?.getActivity() ?: webView.context as? Activity)?.finish()
            }
        })
    }

    private fun broadcast(webView: CustomWebView, intent: Intent) {
        LocalBroadcastManager.getInstance(webView.context).sendBroadcast(intent)
    }
}
