/*
 * Receives an OkHttp response and streams its body to downloadPath in 128-byte chunks, reporting
 * percent progress to the listener. Between chunks it polls OkHttpDownloader's shared cancel flag.
 * When the flag is set, the partial file is deleted and the flag reset instead of calling
 * onSuccess. Network errors and any exception while writing both end in onFailure with the error
 * text.
 */
package com.talrirex.smarthome.common.utils

import android.util.Log
import com.squareup.okhttp.Callback
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DownloadCallback(private val downloadPath: String, private val callback: OkHttpDownloader.DownloadListener2, private val startTime: Long) : Callback {
    override fun onFailure(request: Request, exception: IOException) {
        Log.v("OkHttpUtils", "---- The failure of $request because of $exception")
        callback.onFailure(exception.toString())

    }

    override fun onResponse(response: Response) {
        try {
            val `is` = response.body().byteStream()
            val contentLength = response.body().contentLength()
            val file = File(downloadPath)
            val fos = FileOutputStream(file)
            var len = 0
            var offset = 0
            val buff = ByteArray(128)
            var progress = -1

            len = `is`.read(buff)
            // The cancel flag is checked before every write; once set, the loop stops without
            // writing the chunk just read.
            while (len != -1 && !OkHttpDownloader.isCancelled(OkHttpDownloader)) {
                fos.write(buff, 0, len)
                offset += len
                // Percent of the declared length: 640 of 1280 bytes gives 50.
                val currentProgress = (offset.toFloat() / contentLength.toFloat() * 100).toInt()
                if (progress != currentProgress) {
                    progress = currentProgress
                    LogUtil.verbose("OkHttpUtils", "--- Downloading Progress $progress ---")
                }
                // Fires after every chunk, even when the percent is unchanged; only the log is
                // limited to changes.
                callback.onProgress(progress)

                len = `is`.read(buff)
            }
            fos.flush()
            fos.close()
            `is`.close()
            LogUtil.verbose("OkHttpUtils", "===  Async Download Finished   ===   "
                    + (System.currentTimeMillis() - startTime).toString() + " (milli sec)")
            if (!OkHttpDownloader.isCancelled(OkHttpDownloader)) {
                callback.onSuccess(file)
            } else {
                //cancel the downloading task
                LogUtil.verbose("OkHttpUtils", "--- Downloading Cancellation ---" + file.exists())
                FileUtil.deleteFile(file.absolutePath)
                // Resets the shared flag so the next download is not cancelled at its first chunk.
                OkHttpDownloader.setCancelled(false)
            }
        } catch (e: Exception) {
            callback.onFailure(e.toString())
            e.printStackTrace()
        }

    }
}
