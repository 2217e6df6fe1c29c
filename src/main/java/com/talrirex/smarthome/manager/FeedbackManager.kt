/*
 * Sends user feedback through the SDK and reports the result on the default EventBus as a
 * FeedEvent. A code of 0 means success, and any other value is the SDK error code. Each submission
 * also sends a device string built from the phone model and OS release, plus the app version name.
 */
package com.talrirex.smarthome.manager

import android.os.Build
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.utils.CachedLogger
import com.talrirex.smarthome.App
import com.talrirex.smarthome.common.utils.AppUtils
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.event.FeedEvent
import org.greenrobot.eventbus.EventBus

class FeedbackManager private constructor() {
    private val TAG = "FeedbackManager"

    private fun buildDeviceInfo(): String {
        // Gives "MODEL,RELEASE", for example a model string, a comma, then the Android release
        // number.
        return Build.MODEL + "," + Build.VERSION.RELEASE
    }

    fun submitFeedback(description: String, phone: String, logPath: String) {
        val deviceInfo = buildDeviceInfo()

        val appVersion =
            AppUtils.getVersionName(App.getInstance().applicationContext)

        LogUtil.debug(TAG, "$description--$phone--$logPath--$deviceInfo--$appVersion")

        // The log file is uploaded by path, and the outcome comes back only through the
        // RoomRequest callbacks below.
        ElinkSdk.feedback.submit(
            description, phone, deviceInfo, appVersion, logPath, object : RoomRequest {
                override fun onRequestDone() {
                    LogUtil.debug(TAG, "onSuccess()")

                    // The uploaded log file is no longer needed
                    CachedLogger.deleteFile(logPath)

                    EventBus.getDefault().post(FeedEvent(0))
                }

                override fun onError(errorCode: Int) {
                    LogUtil.debug(TAG, "onError()")

                    EventBus.getDefault().post(FeedEvent(errorCode))
                }
            })
    }

    companion object {
        /**
         * Lazy, synchronized singleton, since the constructor is private.
         */
        val instance: FeedbackManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FeedbackManager()
        }
    }
}
