/*
 * Shows one device's page in the single WebView shared through WebViewManager, so that one view
 * moves from page to page. onCreate takes the WebView off any old parent and adds it to this
 * layout. It then registers the JS handlers for the device id from the intent and subscribes to
 * device events. Handler results come back through JsCallbackHandler, which shapes them into a
 * reply for the page's stored callback. Back presses and status changes for this device go to the
 * page as "onBack" and "onUpdate" handler calls. onDestroy reverses the attach and the
 * subscription.
 */
package com.talrirex.smarthome.jsbridge.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import com.raltevio.elink.DeviceController
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.type.Device
import com.raltevio.mobile.jsbridge.CustomWebView
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.StatusBarUtil
import com.talrirex.smarthome.jsbridge.R
import com.talrirex.smarthome.jsbridge.b.JsMessageCodec
import com.talrirex.smarthome.jsbridge.manager.WebViewManager
import com.talrirex.smarthome.jsbridge.module.DeviceBridgeModule
import com.talrirex.smarthome.jsbridge.module.JsBridgeModule
import java.lang.ref.WeakReference
import java.util.HashMap

class DeviceDetailActivity : AppCompatActivity() {

    private lateinit var callbackHandler: JsCallbackHandler
    private lateinit var webView: CustomWebView
    private lateinit var linearLayout: LinearLayout
    /**
     * Null when the intent has no "devID" extra; then no status event matches it and the page
     * never gets "onUpdate".
     */
    private var deviceId: String? = null
    private var jsModule: JsBridgeModule = DeviceBridgeModule()

    companion object {
        private const val TAG = "DeviceDetailActivity"
    }

    /**
     * A nested class holding the activity only through a WeakReference, so queued messages do not
     * keep a closed activity reachable.
     */
    class JsCallbackHandler(deviceDetailActivity: DeviceDetailActivity) : Handler() {

        /**
         * Must be set before any message arrives, because handleMessage passes it on with !!,
         * which throws if it is null.
         */
        var callback: CustomWebView.Callback2? = null
        private val activityRef: WeakReference<DeviceDetailActivity>

        init {
            activityRef = WeakReference(deviceDetailActivity)
        }

        /**
         * Only usable while the activity is still reachable; once it has been collected, the !!
         * throws.
         */
        fun getActivity(): Activity {
            return activityRef.get()!!
        }

        /**
         * msg.what picks where msg.obj goes: codes 0 and 1 put it in errorCode with status "0" or
         * "1", code 2 puts it in result with status "0", and code 3 does the same as code 1. For
         * example, what=2 with obj "timeout" gives result "timeout", status "0" and an empty
         * errorCode. With any other code the map stays empty and the page gets an empty object.
         */
        override fun handleMessage(msg: Message) {
            val data = HashMap<String, Any>()
            if (msg.what == JsMessageCodec.codeDefault) {
                data["result"] = ""
                data["status"] = "0"
                data["errorCode"] = msg.obj
                LogUtil.verbose("WebViewJavascriptBridge", "---JSCallbackHandler set error---")
            } else if (msg.what == JsMessageCodec.codeSuccess) {
                data["result"] = ""
                data["status"] = "1"
                data["errorCode"] = msg.obj
                LogUtil.verbose("WebViewJavascriptBridge", "---JSCallbackHandler set success---")
            } else if (msg.what == JsMessageCodec.codeError) {
                data["result"] = msg.obj
                data["status"] = "0"
                data["errorCode"] = ""
            } else if (msg.what == JsMessageCodec.codeCallback) {
                data["result"] = ""
                data["status"] = "1"
                data["errorCode"] = msg.obj
            }
            JsMessageCodec.sendCallback(data, callback!!)
        }
    }

    override fun onBackPressed() {
        LogUtil.verbose(TAG, "--- onBackPressed ---")
        // The back press goes only to the page; super.onBackPressed is not called, so this
        // activity never finishes itself here.
        webView.callHandler("onBack")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Context.getColor exists only from API 23; older devices use the Resources variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) StatusBarUtil.setStatusBarColor(this, getColor(R.color.colorWhite))
        else StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.colorWhite))
        setContentView(R.layout.activity_device_detail)
        // Created before registerHandlers so the module can post its results to it.
        callbackHandler = JsCallbackHandler(this)
        webView = WebViewManager.sInstance.webView
        deviceId = intent.getStringExtra("devID")
        jsModule.registerHandlers(webView, deviceId, callbackHandler)
        linearLayout = findViewById(R.id.ll_device)
        linearLayout.removeAllViews()
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // A view can have only one parent, and addView throws if the shared WebView is still
        // attached to an earlier page's layout. The cast assumes that parent is a LinearLayout,
        // and removeAllViews also clears that layout's other children.
        if (webView.parent != null) (webView.parent as LinearLayout).removeAllViews()
        linearLayout.addView(webView, params)
        // Subscribed only after webView is assigned, since the listener calls into it.
        ElinkSdk.deviceService.registerController(deviceListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here lets the next activity attach the same WebView.
        linearLayout.removeView(webView)
        // A closed page's listener would otherwise keep telling the shared WebView to update.
        ElinkSdk.deviceService.unregisterController(deviceListener)
    }

    /**
     * Of the five callbacks, only the status change does anything; the others just log.
     */
    private var deviceListener: DeviceController = object : DeviceController {

        override fun dispatchEvent(pDevInfo: Device) {
            LogUtil.verbose(TAG, "--- onNewDeviceAdd ---")
        }

        override fun dispatchMessage(pDevID: String) {
            LogUtil.verbose(TAG, "--- onDeviceDelete ---")
        }

        override fun dispatchMessageWithValue(pDevID: String, pAliasName: String) {
            LogUtil.verbose(TAG, "--- onDeviceAliasNameChanged ---")
        }

        override fun dispatchMessageWithParams(pDevID: String, aStatus: Map<String, String>) {
            LogUtil.verbose(TAG, "--- onDeviceStatusChanged --- CurrentDevID:$deviceId  ParamDevID:$pDevID")
            if (deviceId == pDevID) {
                LogUtil.verbose(TAG, "--- device update ---")
                // This moves the WebView call onto the main thread, whichever thread the SDK calls
                // from.
                runOnUiThread {
                    webView.callHandler("onUpdate")
                }
            }
        }

        override fun dispatchFlag(pDevID: String, pIsOnline: Boolean) {
            LogUtil.verbose(TAG, "--- onDeviceOnlineChanged ---")
        }
    }
}
