/*
 * Sends user feedback in two blocking network steps on a background coroutine and reports the
 * outcome through the given callback. The first request posts the description, phone details, app
 * version and stored token as JSON and reads back a feedback id. The second uploads the file at
 * logPath as multipart form data together with that id, so it must come after the first.
 */
package com.raltevio.elink.impl

import com.google.gson.Gson
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.http.RetrofitClient
import com.raltevio.elink.manager.NetworkConfigApi
import com.raltevio.elink.notifySdkError
import com.raltevio.elink.notifySdkSuccess
import com.raltevio.elink.type.FeedbackData
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.TokenHolder
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FeedbackUploader : NetworkConfigApi {

    override fun submit(
        description: String,
        phone: String,
        phoneMac: String,
        appVersion: String,
        logPath: String,
        callback: RoomRequest,
    ) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithYCallbackSuspend(true, callback) {
                val reqData = RetrofitClient.createUploadLogService()
                val uploadData = FeedbackData(
                    message = description, elinkToken = TokenHolder.token, phone = phone, phoneMac = phoneMac,
                    appVersion = appVersion
                )

                val uploadBeanBody = Gson().toJson(uploadData, FeedbackData::class.java)

                // execute() blocks this coroutine's thread until the response arrives, and body()
                // is null for a non-2xx status.
                val uploadBean = reqData.sendFeedback(uploadBeanBody).execute().body()
                // A missing body, data or id throws here, so the log upload never runs without an
                // id.
                val id = uploadBean?.data?.id ?: throw Exception("id is null")
                val reqData2 = RetrofitClient.createUploadLogService()
                val idBody = RequestBody.create(MediaType.parse("multipart/form-data"), id)
                val feedbackFile = File(logPath)
                val imageFile = RequestBody.create(MediaType.parse("multipart/form-data"), feedbackFile)

                var imageFilePart = MultipartBody.Part.createFormData(
                    "log",
                    feedbackFile.name,
                    imageFile
                )
                val sourceBody = RequestBody.create(MediaType.parse("multipart/form-data"), "3")
                val call = reqData2.sendPsFeedback(idBody, imageFilePart, sourceBody).execute()
                // Only the second request's status picks the callback; its HTTP code is passed on
                // as the error.
                if (call.isSuccessful) {
                    callback.notifySdkSuccess()
                } else {
                    callback.notifySdkError(call.code())
                }
            }
        }
    }
}
