/*
 * Starts HTTP GET downloads with OkHttp in one of two ways: a blocking call that returns the body
 * as text, or a queued call whose body DownloadCallback streams to a file. Each call builds its
 * own client, with only a connect timeout in milliseconds. One process-wide cancel flag is shared
 * by all downloads. setCancelled(true) stops any async transfer at its next chunk, and
 * DownloadCallback clears the flag afterwards.
 */
package com.talrirex.smarthome.common.utils

import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

object OkHttpDownloader {
    interface DownloadListener2 {
        fun onProgress(progress: Int)
        fun onSuccess(file: File)
        fun onFailure(errorInfo: String)
    }
    private var cancelled = false

    /**
     * Returns the shared flag; the argument is not read.
     */
    fun isCancelled(downloader: OkHttpDownloader): Boolean {
        return cancelled
    }

    fun setCancelled(value: Boolean) {
        cancelled = value
    }



    /**
     *
     * 同步下载返回字符串
     *
     */
    fun downloadSync(url: String, timeout: Long): String {
        val startSyn = System.currentTimeMillis()
        val okHttpClient = OkHttpClient()
        okHttpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS)
        val request = Request.Builder()
                .get()
                .url(url)
                .build()
        val call = okHttpClient.newCall(request)
        var str = ""
        try {
            // Blocks the calling thread, so it must not run on Android's main thread.
            val execute = call.execute()
            // Any status other than 200 leaves the result as the empty string, as does an
            // IOException.
            if (execute.code() != 200) {
                LogUtil.verbose("OkHttpUtils", "--- OTHER STATUS CODE ---" + execute.code())

            } else {
                str = execute.body().string()
                LogUtil.verbose("OkHttpUtils", "--- REQUEST SUCCESS " + str)

            }
        } catch (e: IOException) {
            e.printStackTrace()
            return str
        }

        LogUtil.verbose("OkHttpUtils", "===  Sync Download Finished   ===   "
                + (System.currentTimeMillis() - startSyn).toString() + " (milli sec)")
        return str
    }

    /**
     *
     * 异步下载到文件
     *
     */
    fun downloadAsync(url: String, downloadPath: String, callback: DownloadListener2, timeout: Long) {

        val startSyn = System.currentTimeMillis()
        val okHttpClient = OkHttpClient()
        okHttpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS)
        val request = Request.Builder()
                .get()
                .url(url)
                .build()
        val call = okHttpClient.newCall(request)
        // Returns at once; DownloadCallback runs on an OkHttp worker thread, so listener methods
        // do too.
        call.enqueue(DownloadCallback(downloadPath, callback,startSyn))
    }


    fun downloadApk(url: String, downloadPath: String, extractPath: String,timeout: Long, onUnpacked: () -> Unit = {}) {
        downloadAsync(url, downloadPath, ApkInstallCallback(extractPath, onUnpacked),timeout)
    }
}
