/*
 * Keeps one app-wide web view and, on request, checks in the background whether a newer bundle of
 * H5 pages is offered, then fetches and unpacks it into local storage. startUpgradeCheck hands an
 * UpgradeTask to a one-off background thread. The task reads the stored H5 version, parses the
 * server's reply into an UpgradeProfile and then downloads a newer zip, unpacks an already stored
 * zip, or does nothing. StoragePaths holds the shared directories, the file paths and the
 * isEnabled flag that the task sets.
 */
package com.talrirex.smarthome.jsbridge.manager

import com.google.gson.Gson
import com.raltevio.mobile.jsbridge.CustomWebView
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.common.managers.SharedPreferenceManager
import com.talrirex.smarthome.common.upgrade.UpgradeProfile
import com.talrirex.smarthome.common.utils.FileUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.OkHttpDownloader
import com.talrirex.smarthome.common.utils.OtaUtils
import com.talrirex.smarthome.common.utils.VersionUtils
import com.talrirex.smarthome.common.utils.ZipUtils
import com.talrirex.smarthome.jsbridge.a.StoragePaths
import java.io.File
import java.util.concurrent.Executors

class WebViewManager private constructor() {
    /**
     * Created once, when sInstance is first read, from the application context so it is not bound
     * to any single activity.
     */
    val webView = CustomWebView(BaseApplication.getInstance().applicationContext)
    var pageUrl = ""

    companion object {
        val sInstance: WebViewManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, { WebViewManager() })
    }

    fun loadBlankPage() {
        webView.loadUrl("about:blank")
    }

    fun startUpgradeCheck() {
        // A new executor is made for each call; calling shutdown right after execute still lets
        // the queued task run to its end, and then the thread is released.
        Executors.newSingleThreadExecutor().run {
            execute(UpgradeTask())
            shutdown()
        }
    }

    inner class UpgradeTask : Runnable {

        override fun run() {

            try {

                var upgradeMessage: String
                var currentVersion: String

                FileUtil.createDir(StoragePaths.appDir)
                FileUtil.createDir(StoragePaths.h5Dir)

                // --- 开启后台升级接口的请求，检查是否存在H5需要升级，存在则下载并存储到本地 ---
                currentVersion = SharedPreferenceManager.instance.h5Version
                // The request names the bundle, the version installed now and a fixed channel
                // string.
                val params = arrayOf<String>("com.raltevio.h5", currentVersion, "3rd")
                upgradeMessage = OtaUtils.buildUpgradeUrl(params)
                LogUtil.debug("WebViewManager", "--- App upgrade message ---" + upgradeMessage)
                // An empty reply means nothing was fetched, so only the two directories above have
                // been touched.
                if (upgradeMessage.isEmpty()) {
                    return
                }

                val upgradeProfile = Gson().fromJson(upgradeMessage, UpgradeProfile::class.java)
                LogUtil.debug("WebViewManager", "--- UpgradeProfile --- " + upgradeProfile + " ===UrlVersion=== " + upgradeProfile.upToVersion + " ===LocalVersion=== " + currentVersion)

                val upgradeType = upgradeProfile.upgradeType

                // Returning here also skips the index.html check below, so a missing local page is
                // not restored when the server reports nothing to upgrade.
                if (upgradeType == OtaUtils.UpgradeType.NOTHING.ordinal) {
                    LogUtil.debug("WebViewManager", "--- Don't need to upgrade H5")
                    return
                } else if (upgradeType == OtaUtils.UpgradeType.OPTION.ordinal || upgradeType == OtaUtils.UpgradeType.FORCE.ordinal) {
                    LogUtil.debug("WebViewManager", "--- Need to upgrade H5")
                }

                // Only a positive compareVersion result, meaning a strictly newer version, enables
                // StoragePaths and starts a download; an equal or older version clears the flag.
                // If the old zip cannot be deleted, control falls through to the index.html check.
                if (VersionUtils.compareVersion(upgradeProfile.upToVersion.toString(), currentVersion) > 0) {
                    StoragePaths.isEnabled = true
                    // Replace the stored release zip and remember the new version.
                    if (FileUtil.deleteFile(StoragePaths.releaseZipPath)) {
                        // The new version is kept only once the bundle is downloaded and unpacked,
                        // so a failed download is tried again on the next check.
                        downloadFile(upgradeProfile.downloadUrl, StoragePaths.releaseZipPath) {
                            SharedPreferenceManager.instance.h5Version = upgradeProfile.upToVersion.toString()
                        }
                        // The download unpacks the bundle itself; a second one into the same file would race it.
                        return
                    }
                } else {
                    StoragePaths.isEnabled = false
                }
                // Restores the pages when index.html is gone: a stored zip is unpacked in place,
                // otherwise the bundle is downloaded again.
                if (!FileUtil.exists2(StoragePaths.indexHtml)) {
                    if (FileUtil.exists2(StoragePaths.releaseZipPath)) { // Default H5 zip file.
                        ZipUtils.unzip(File(StoragePaths.releaseZipPath), StoragePaths.h5Dir)
                        LogUtil.debug("WebViewJavascriptBridge", "===H5 page path===" + StoragePaths.h5Dir)
                    } else {
                        LogUtil.debug("WebViewJavascriptBridge", "===download H5 Pages===" + StoragePaths.releaseZipPath)
                        // No callback is passed here, so the stored version stays as it was.
                        downloadFile(upgradeProfile.downloadUrl, StoragePaths.releaseZipPath)
                    }
                }
            } catch (e: Exception) {
                // Any failure is only printed; files and the stored version stay as they were, so
                // the next call starts over.
                e.printStackTrace()
            }

        }

        private fun downloadFile(url: String?, path: String, onUnpacked: () -> Unit = {}) {
            try {
                // A null url throws at the !! and is caught just below, so no download happens and
                // nothing is reported to the caller.
                OkHttpDownloader.downloadApk(url!!, path, StoragePaths.h5Dir, 5000, onUnpacked)
            }catch (e:Exception) {
                e.printStackTrace()
            }

        }
    }
}
