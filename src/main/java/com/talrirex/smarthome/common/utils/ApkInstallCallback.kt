/*
 * Download listener that unzips the finished file into extractPath, then runs onUnpacked; progress
 * and failure reports are ignored.
 */
package com.talrirex.smarthome.common.utils

import java.io.File

class ApkInstallCallback(private val extractPath: String, private val onUnpacked: () -> Unit = {}) : OkHttpDownloader.DownloadListener2 {
    override fun onProgress(progress: Int) {

    }

    override fun onSuccess(apkFile: File) {
        //解压到指定目录
        ZipUtils.unzip(apkFile, extractPath)
        onUnpacked()
    }

    override fun onFailure(errorInfo: String) {

    }
}
