/*
 * Converts bridge messages between JSBridgeMessage and JSONObject, escapes text for use inside
 * JavaScript strings, and builds the reply sent to a page callback. It also exposes the four reply
 * codes 0 to 3, which JsCallbackHandler uses to decide how a reply is shaped. Both conversions
 * copy only the fields that are present, so an absent key and a null field stand for each other.
 */
package com.talrirex.smarthome.jsbridge.b

import com.raltevio.mobile.jsbridge.CustomWebView
import com.raltevio.mobile.jsbridge.JSBridgeMessage
import org.json.JSONException
import org.json.JSONObject

object JsMessageCodec {

    private val JS_MSG_CODE_DEFAULT: Int = 0
    private val JS_MSG_CODE_ONE: Int = 1
    private val JS_MSG_CODE_TWO: Int = 2
    private val JS_MSG_CODE_THREE: Int = 3
    private val JS_MSG_CODE_FOUR: Int = 4

    val codeDefault: Int
        get() = JS_MSG_CODE_DEFAULT

    val codeSuccess: Int
        get() = JS_MSG_CODE_ONE

    val codeError: Int
        get() = JS_MSG_CODE_TWO

    val codeCallback: Int
        get() = JS_MSG_CODE_THREE

    /**
     * All five fields start null and each key found is copied over. A JSONException stops copying
     * at that field and still returns the partly filled message.
     */
    fun fromJson(data: JSONObject): JSBridgeMessage {
        val message = JSBridgeMessage(null, null, null, null, null)
        try {
            if (data.has("callbackId")) {
                message.callbackId = data.getString("callbackId")
            }
            if (data.has("data")) {
                message.data = data.get("data")
            }
            if (data.has("handlerName")) {
                message.handlerName = data.getString("handlerName")
            }
            if (data.has("responseId")) {
                message.responseId = data.getString("responseId")
            }
            if (data.has("responseData")) {
                message.responseData = data.get("responseData")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return message
    }

    /**
     * Fields that are null are left out, so toJson of a message from fromJson keeps just the keys
     * the input had.
     */
    fun toJson(m: JSBridgeMessage): JSONObject {
        val messageJSON = JSONObject()
        try {
            if (m.callbackId != null) {
                messageJSON.put("callbackId", m.callbackId)
            }
            if (m.data != null) {
                messageJSON.put("data", m.data)
            }
            if (m.handlerName != null) {
                messageJSON.put("handlerName", m.handlerName)
            }
            if (m.responseId != null) {
                messageJSON.put("responseId", m.responseId)
            }
            if (m.responseData != null) {
                messageJSON.put("responseData", m.responseData)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return messageJSON
    }

    /**
     * Backslashes are doubled first, so those added by the later replacements are not doubled
     * again; for example a"b becomes a\"b.
     */
    fun escapeJs(javascript: String): String {
        return javascript.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u000C ", "\\u000C")
    }

    /**
     * Only the three keys are read. A missing key yields null, and JSONObject.put with a null
     * value drops that key from the object sent.
     */
    fun sendCallback(callbackValue: Map<String, Any>, callback: CustomWebView.Callback2) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("result", callbackValue["result"])
            jsonObject.put("status", callbackValue["status"])
            jsonObject.put("errorCode", callbackValue["errorCode"])
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        callback.onResponse(jsonObject)
    }

}
