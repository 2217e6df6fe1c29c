/*
 * A WebView with a two-way message bridge to the page's JavaScript. Native messages are
 * serialized, escaped and evaluated as a call to WebViewJavascriptBridge._handleMessageFromObjC.
 * When the page has messages waiting, it navigates to a marker URL; CustomWebViewClient turns that
 * into fetchQueue, and the script's result reaches handleMessageQueue. Replies are matched by id.
 * A native request's callback waits in responseCallbacks under java_cd_N. A page request gets a
 * Callback2 that sends back a message carrying the page's id as responseId. A handler must be
 * registered before the page sends a message naming it.
 */
package com.raltevio.mobile.jsbridge

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.jsbridge.b.JsMessageCodec
import org.json.JSONArray
import org.json.JSONException

class CustomWebView : WebView {
    /**
     * When this is non-null, queueMessage appends to it instead of dispatching; while it is null,
     * every reply goes straight to the page.
     */
    private var messageQueue: ArrayList<JSBridgeMessage>? = null
    private var context: Context? = null
    /**
     * One counter feeds both the java_cd_N ids in sendMessage and the script-result keys in
     * executeJavascript's legacy path, so both kinds of id share one sequence.
     */
    private var callbackId: Long = 0
    /**
     * These are native requests still waiting for the page's reply, keyed by their java_cd_N id;
     * each entry is removed when its reply arrives.
     */
    private val responseCallbacks = HashMap<String, Callback2>()
    private val messageHandlers = HashMap<String, MessageHandler>()
    private val jsBridgeInterface = JsCallbackRegistry()

    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initialize(context)
    }

    /**
     * Every constructor runs this, so each instance gets the page-visible interface, its own
     * client pair, download handling and settings. Replacing webViewClient later would stop the
     * marker-URL handling that drives fetchQueue.
     */
    private fun initialize(ctx: Context) {
        this.context = ctx

        addJavascriptInterface(jsBridgeInterface, "WebViewJavascriptBridgeInterface")
        webViewClient = CustomWebViewClient(this)
        webChromeClient = CustomWebChromeClient()
        setDownloadListener(DownloadHandler())
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        configureWebSettings()
    }

    private fun queueMessage(message: JSBridgeMessage) {
        if (messageQueue != null) {
            LogUtil.debug(TAG, "---queueMessage---" + message)
            messageQueue!!.add(message)
        } else {
            dispatchMessage(message)
        }
    }

    private fun sendMessage(data: Any?, callback: Callback2?, handlerName: String) {
        // A blank name sends nothing, and its callback is never stored, so it is never called.
        if (handlerName.isBlank()) {
            return
        }

        val message = JSBridgeMessage(null, null, null, null, null)
        message.handlerName = handlerName
        if (data != null) {
            message.data = data
        }

        // For example, the first call with a callback stores it under java_cd_1 and stamps that id
        // on the message. The page echoes it back as responseId, which handleMessageQueue uses to
        // find it.
        if (callback != null) {
            callbackId += 1
            val cbId = "java_cd_" + callbackId
            responseCallbacks[cbId] = callback
            message.callbackId = cbId
        }

        dispatchMessage(message)
    }

    private fun handleMessageQueue(s: String?) {
        if (s == null || TextUtils.isEmpty(s)) {
            return
        }

        LogUtil.debug(TAG, "---message queue---" + s)
        try {
            // The page's queue is a JSON array. Each element is either a reply to a native
            // request, which has a responseId, or a new request from the page.
            val array = JSONArray(s)
            for (i in 0 until array.length()) {
                val jsonObject = array.getJSONObject(i)

                val message = JsMessageCodec.fromJson(jsonObject)
                //reply to the message from js
                val responseId = message.responseId
                if (responseId != null) {
                    // Because the entry is removed, a reply fires its callback at most once; an
                    // unknown or repeated responseId finds nothing and is ignored.
                    val responseFunction = responseCallbacks.remove(responseId)
                    responseFunction?.onResponse(message.responseData)
                } else {
                    var responseCallback: Callback2
                    // The answer goes back as a message whose responseId is the page's own
                    // callbackId, so the page can match it to its pending call.
                    if (message.callbackId != null) {
                        val cbId = message.callbackId
                        responseCallback = object : Callback2 {
                            override fun onResponse(data: Any?) {
                                val msg = JSBridgeMessage(null, null, null, null, null)
                                msg.responseId = cbId
                                msg.responseData = data
                                queueMessage(msg)
                            }
                        }
                    } else {
                        // The page asked for no answer: the handler's reply goes nowhere.
                        responseCallback = object : Callback2 {
                            override fun onResponse(data: Any?) {
                            }
                        }
                    }

                    // A name with no registered handler is only logged, so the page's callback, if
                    // it has one, never gets an answer.
                    val handler = messageHandlers[message.handlerName]
                    if (handler != null ) {
                        LogUtil.debug(TAG, "---handler for message from JS:---" + message.handlerName)
                        handler.handle(message.data, responseCallback)
                    } else {
                        LogUtil.debug(TAG, "---No handler for message from JS:---" + message.handlerName)
                    }
                }

            }

        } catch (e: JSONException) {
            // A JSONException, whether from parsing or thrown by a handler, ends the loop.
            // Messages earlier in the array have already been handled; later ones are dropped.
            e.printStackTrace()
        }


    }

    private fun executeJavascript(script: String, callback: ResponseCallback2?) {
        // evaluateJavascript is used only above KITKAT. At KITKAT and below, the script runs as a
        // javascript: URL posted to the view, and a result can only come back through
        // onResultForScript.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript(script, ValueCallbackAdapter(callback))
        } else {
            var runnable: Runnable? = null
            if (callback != null) {
                // On this path the script's value is passed, with the key, to the page-visible
                // onResultForScript, which looks up and removes this callback.
                jsBridgeInterface.putCallback((++callbackId).toString() + "", callback)
                runnable = Runnable {
                    this@CustomWebView.loadUrl("javascript:window.WebViewJavascriptBridgeInterface.onResultForScript("
                            + callbackId + "," + script + ")")
                }
            } else {
                runnable = Runnable { this@CustomWebView.loadUrl("javascript:$script") }
            }
            post(runnable)
        }
    }

    private fun dispatchMessage(message: JSBridgeMessage) {
        LogUtil.debug(TAG, "---dispatchMessage---" + message)
        val messageJson = JsMessageCodec.toJson(message)
        //escape special characters for json string
        val messageString = JsMessageCodec.escapeJs(messageJson.toString())
        executeJavascript(String.format("WebViewJavascriptBridge._handleMessageFromObjC('%s');", messageString), null)
    }

    private fun configureWebSettings() {
        // The bridge needs JavaScript. File access stays on, but scripts loaded from file URLs may
        // not read other file URLs or other origins.
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.loadsImagesAutomatically = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.displayZoomControls = false
        settings.setSupportZoom(false)
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowContentAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setNeedInitialFocus(false)
        settings.setSupportMultipleWindows(false)
        settings.setAppCacheEnabled(true)
        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
    }

    fun refreshPage() {
        // This assumes the page defines window.PageRefresh; its result is ignored.
        executeJavascript("window.PageRefresh()", null)
    }

    fun registerHandler(handlerName: String, handler: MessageHandler?) {
        // Empty names and null handlers are ignored; registering an existing name replaces the
        // earlier handler.
        if (TextUtils.isEmpty(handlerName) || handler == null) {
            return
        }
        messageHandlers[handlerName] = handler
    }

    @JvmOverloads
    fun callHandler(handlerName: String, data: Any? = null, callback: Callback2? = null) {
        sendMessage(data, callback, handlerName)
    }

    fun fetchQueue() {
        // The page returns its pending messages as the script's result. ValueCallbackAdapter
        // unquotes that result before it reaches handleMessageQueue, and an empty result is
        // skipped.
        executeJavascript("WebViewJavascriptBridge._fetchQueue()", object : ResponseCallback2 {
            override fun onResult(s: String?) {
                if (!TextUtils.isEmpty(s)) {
                    LogUtil.debug(TAG, "--- onReceiveValue --- $s")
                    handleMessageQueue(s)
                }
            }
        })
    }

    /**
     * Holds legacy-path script callbacks until the page calls back. Removal on lookup means each
     * callback fires once, and an unknown key does nothing.
     */
    private class JsCallbackRegistry {
        private val callbacks = HashMap<String, ResponseCallback2>()

        fun putCallback(key: String, callback: ResponseCallback2) {
            callbacks[key] = callback
        }

        @JavascriptInterface
        fun onResultForScript(key: String, value: String) {
            val cb = callbacks.remove(key)
            cb?.onResult(value)
        }
    }

    private inner class DownloadHandler : DownloadListener {
        override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
            LogUtil.debug(TAG, " URL: " + url + " === USER Agent: " + userAgent + " === ContentDisposition: "
                    + contentDisposition + " === MIME type: " + mimetype + " === Content Length: " + contentLength)

            // The WebView does not download anything itself: the URL goes to whichever app handles
            // ACTION_VIEW, started from the context saved in initialize.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val hostContext = this@CustomWebView.context
            if (hostContext != null) {
                hostContext.startActivity(intent)
            }
        }
    }

    private class ValueCallbackAdapter(private val callback: ResponseCallback2?) : ValueCallback<String> {

        fun handleResult(s: String?) {
            if (callback != null) {
                var result = s
                // A string result arrives JSON-encoded. For example, the raw value "[{\"a\":1}]",
                // quotes included, loses its outer quotes and every backslash and becomes
                // [{"a":1}].
                if (s != null && s.startsWith("\"") && s.endsWith("\"")) {
                    result = s.substring(1, s.length - 1).replace("\\\\".toRegex(), "")
                }
                callback.onResult(result)
            }
        }

        override fun onReceiveValue(value: String?) {
            handleResult(value)
        }
    }

    companion object {
        private const val TAG = "CustomWebView"
    }

    interface Callback2 {
        fun onResponse(data: Any?)
    }

    /**
     * A handler receives the page's data and a Callback2 that sends a reply to the page, or does
     * nothing when the page asked for no answer.
     */
    interface MessageHandler {
        @Throws(JSONException::class)
        fun handle(data: Any?, callback: Callback2)
    }

    interface ResponseCallback2 {
        fun onResult(data: String?)
    }
}
