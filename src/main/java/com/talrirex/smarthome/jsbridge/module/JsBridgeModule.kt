package com.talrirex.smarthome.jsbridge.module

import com.raltevio.mobile.jsbridge.CustomWebView
import com.talrirex.smarthome.jsbridge.activity.DeviceDetailActivity

/**
 * The native side of the H5 pages: registers the handlers a page can call on its web view.
 * deviceId and handler are null for pages that show no single device (the mall).
 */
interface JsBridgeModule {
    fun registerHandlers(webView: CustomWebView, deviceId: String?,
                         handler: DeviceDetailActivity.JsCallbackHandler?)
}
