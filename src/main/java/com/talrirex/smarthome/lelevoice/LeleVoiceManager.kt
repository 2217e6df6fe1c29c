/*
 * Runs one speech-recognition session from the speech SDK and passes its callbacks on to a single
 * VoiceListener supplied by the app. start releases any previous controller, stores the listener,
 * builds a new session from server settings held by BaseApplication, then starts and connects it.
 * stop calls stop on the current controller. Every SDK callback arrives in recognizerCallback,
 * which logs it and forwards it to the listener when one is set. onResult also parses the result
 * JSON into per-device and per-scene results.
 */
package com.talrirex.smarthome.lelevoice

import android.content.Context
import android.text.TextUtils
import android.widget.Toast

import com.google.gson.JsonParser
import com.synenix.sdk.ErrorCode
import com.synenix.sdk.speech.UnderstanderResult
import com.synenix.speech.session.SpeechController
import com.synenix.speech.session.SpeechSessionFactory
import com.synenix.speech.session.StatusFormatter
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.common.utils.LogUtil

/**
 * 语音指令入口管理类
 */
object LeleVoiceManager {
    private val TAG = "LeleVoice"//日志TAG常量

    /**
     * This is read when the object is first initialized, so BaseApplication must already have an
     * instance before LeleVoiceManager is touched.
     */
    private val appContext: Context = BaseApplication.getInstance().applicationContext//应用程序的全局Context
    /**
     * This can only be replaced through start. While it is null, callbacks are still logged but
     * are dropped.
     */
    var listener: VoiceListener? = null //语音回调监听对象
      private set//私有修饰符，外部不能调用

    /**
     * This is null until the first start, and start releases the existing instance before
     * replacing it.
     */
    private var speechController: SpeechController? = null//句柄类

    //LeleVoice语音SDK提供的回调接口
    private val recognizerCallback = object : StatusFormatter() {
        // A null errorCode reaches the listener as the string "null", because Kotlin's toString on
        // a null receiver returns that text.
        override fun onError(errorCode: ErrorCode?) {
            LogUtil.debug(TAG, "===onError===: $errorCode")
            if (listener != null) {
                listener!!.onError(errorCode.toString())
            }
        }

        // The expected shape is an object with a "text" string and an "actions" string that itself
        // contains a JSON array. Only the first element of that array is used, and its
        // "euiot_result" object supplies eiot_action, elinkId, sceneId and houseId.
        override fun onResult(result: UnderstanderResult?) {
            LogUtil.debug(TAG, "===onResult===")
            if (result != null) {
                if (result.extra != null) {
                    val jsonStr = result.extra
                    // A null or empty extra ends the callback silently, with no listener call and
                    // no toast.
                    if (jsonStr.length > 0) {
                        try {
                            LogUtil.debug(TAG, "==allResponse:===" + result.extra + "====")
                            val parser = JsonParser()//json格式解析对象
                            // Gson's get returns null for a missing member, so a missing or
                            // non-string field throws here or at asString. The outer catch turns
                            // that into the toast.
                            val obj = parser.parse(result.extra).asJsonObject//解析服务器返回的字符串
                            val jsonAction = obj.get("actions")
                            val actions = jsonAction.asString//动作
                            val jsonText = obj.get("text")
                            val text = jsonText.asString//语音指令

                            if (!TextUtils.isEmpty(actions)) {
                                // An empty actions array makes get(0) throw, which ends in the
                                // outer catch and the toast.
                                val arraySub = parser.parse(actions).asJsonArray//解析服务器返回的字符串
                                val objAction = arraySub.get(0)
                                if (!TextUtils.isEmpty(objAction.toString())) {
                                    val actionObj = parser.parse(objAction.toString()).asJsonObject
                                    val euiot_result = actionObj.get("euiot_result")
                                    if (!TextUtils.isEmpty(euiot_result.toString())) {
                                        val eiot_result = euiot_result.asJsonObject
                                        val euiot_action = eiot_result.get("eiot_action")
                                        val elinkId = eiot_result.get("elinkId")

                                        val sceneId = eiot_result.get("sceneId")
                                        // sceneId and houseId are read before the inner try, so if
                                        // either is missing, no device or scene result is
                                        // delivered at all.
                                        val sceneIdStr = sceneId.asString
                                        val houseId = eiot_result.get("houseId")
                                        val houseIdStr = houseId.asString

                                        // The same map instance is passed to every onDeviceResult
                                        // call for this result.
                                        val infoMap = LinkedHashMap<String, String>()
                                        try {
                                            if (!TextUtils.isEmpty(euiot_action.toString())) {
                                                val actionArray = parser.parse(euiot_action.toString()).asJsonArray//解析服务器返回的字符串
                                                // size is the last index. For example, two actions
                                                // give size 1 and the loop runs j = 0, 1, while an
                                                // empty array gives -1 and skips the loop.
                                                val size = actionArray.size() - 1

                                                if (size >= 0) {
                                                    for (j in 0..size) {
                                                        val act = actionArray.get(j)
                                                        val actObj = act.asJsonObject
                                                        val name = actObj.get("name")
                                                        val nameStr = name.asString
                                                        val value = actObj.get("value")
                                                        val valueStr = value.asString
                                                        // If a name appears twice, the later value
                                                        // overwrites the earlier one, and the key keeps its
                                                        // first insertion position.
                                                        infoMap.put(nameStr, valueStr)
                                                    }
                                                }

                                            }

                                            // elinkId must be an array of objects, each with its
                                            // own "elinkId" string. One onDeviceResult is sent per
                                            // entry, in array order, all with the same text and
                                            // map.
                                            if (!TextUtils.isEmpty(elinkId.toString())) {
                                                val elinkArray = parser.parse(elinkId.toString()).asJsonArray//解析服务器返回的字符串
                                                for (i in elinkArray) {
                                                    val idObj = i.asJsonObject
                                                    val idActi = idObj.get("elinkId")
                                                    val idStr = idActi.asString
                                                    if (listener != null) {
                                                        listener!!.onDeviceResult(text, idStr, infoMap)
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                        // The scene result always comes after any device results,
                                        // even when no devices were listed.
                                        if (listener != null) {
                                            listener!!.onSceneResult(text, houseIdStr, sceneIdStr)
                                        }
                                    }
                                }
                            }
                        } catch (e1: Exception) {
                            LogUtil.logError(TAG, "==json error==")
                            e1.printStackTrace()
                            // This is reached for any exception in the parsing above, including
                            // missing fields and malformed JSON.
                            Toast.makeText(context, "对不起，我没听懂您的意思", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }

        // The audio buffer and length are passed through unchanged, and the buffer may be null.
        override fun onRecording(byteArray: ByteArray?, size: Int) {
            LogUtil.debug(TAG, "===onRecording===ByteArray:$byteArray**$size")
            if (listener != null) {
                listener!!.onRecording(byteArray, size)
            }
        }

        // This callback and the lifecycle callbacks after it only log and forward to the listener
        // with no other processing.
        override fun onConnectFailed() {
            LogUtil.debug(TAG, "===onConnectFailed===")
            if (listener != null) {
                listener!!.onConnectFailed()
            }
        }

        override fun onConnect() {
            LogUtil.debug(TAG, "===onConnect===")
            if (listener != null) {
                listener!!.onConnect()
            }
        }

        override fun onDisconnect() {
            LogUtil.debug(TAG, "===onDisconnect===")
            if (listener != null) {
                listener!!.onDisconnect()
            }
        }

        override fun onRecordStart() {
            LogUtil.debug(TAG, "===onRecordStart===")
            if (listener != null) {
                listener!!.onRecordStart()
            }
        }

        override fun onRecordEnd() {
            LogUtil.debug(TAG, "===onRecordEnd===")
            if (listener != null) {
                listener!!.onRecordEnd()
            }
        }

        override fun onVoiceBegin() {
            LogUtil.debug(TAG, "===onVoiceBegin===")
            if (listener != null) {
                listener!!.onVoiceBegin()
            }
        }

        override fun onVoiceEnd() {
            LogUtil.debug(TAG, "===onVoiceEnd===")
            if (listener != null) {
                listener!!.onVoiceEnd()
            }
        }

        override fun onVoiceNoFound() {
            LogUtil.debug(TAG, "===onVoiceNoFound===")
            if (listener != null) {
                listener!!.onVoiceNoFound()
            }
        }

        // As with the other forwarding callbacks, nothing is sent when no listener is set.
        override fun onFinish() {
            LogUtil.debug(TAG, "===onFinish===")
            if (listener != null) {
                listener!!.onFinish()
            }
        }
    }

    /**
     * 启动语音识别服务
     * @param appId SDK提供的ID值
     * @param houseid 家庭组id
     * @param token 访问令牌
     * @param isOnline 模式标志，取反后传给SDK
     * @param callback 语音回调监听对象
     */
    fun start(appId: String, houseid: String, token: String, isOnline: Boolean, callback: VoiceListener?) {
        // Releasing first means that calling start repeatedly leaves only the newly created
        // controller held by this object.
        if (speechController != null) {
            speechController!!.release()//释放访问
        }
        // The listener is stored before the session is built, so the first callbacks from the new
        // session reach it.
        listener = callback
        // The mode flag is inverted. For example, isOnline = true is passed to createSession as
        // false.
        speechController = SpeechSessionFactory(appContext)//实例化SpeechSessionFactory
                .setListener(recognizerCallback)
                .setServerAddress(BaseApplication.voiceHost, BaseApplication.voicePort)
                .setServiceUrl(BaseApplication.voiceServiceUrl)
                .createSession(appId, token, houseid, !isOnline)//appId,token,houseid,模式标志
        // The new controller is started and then connected, and its results arrive through
        // recognizerCallback.
        speechController!!.start()
        speechController!!.connect()
    }

    /**
     * 关闭语音识别服务
     */
    fun stop() {
        // The controller and listener are kept after stop, and the next start releases that
        // controller.
        if (speechController != null) {
            speechController!!.stop()
        }

    }

    /**
     * 获取上下文对象
     */
    val context: Context
        get() = appContext

    /**
     * Callers implement this interface and pass it to start. Every method is abstract, so an
     * implementation must define all of them.
     */
    interface VoiceListener {
        fun onError(errorCode: String)

        /**语音识别结果返回
         * @param text             语音指令
         * @param elinkId          设备elinkId
         * @param euiot_action     控制指令
         */
        fun onDeviceResult(text: String, elinkId: String, euiot_action: MutableMap<String, String>)

        /**语音识别结果返回
         * @param text             语音指令
         * @param houseId          家庭组id
         * @param sceneId          场景组id
         */
        fun onSceneResult(text: String, houseId: String, sceneId: String)

        /**
         * This receives the SDK's recording buffer as-is, and data may be null.
         */
        fun onRecording(data: ByteArray?, size: Int)

        fun onConnect()

        fun onVoiceBegin()

        fun onConnectFailed()

        fun onRecordEnd()

        fun onVoiceNoFound()

        fun onDisconnect()

        fun onRecordStart()

        fun onVoiceEnd()

        /**
         * This is forwarded from the SDK's onFinish.
         */
        fun onFinish()
    }
}
