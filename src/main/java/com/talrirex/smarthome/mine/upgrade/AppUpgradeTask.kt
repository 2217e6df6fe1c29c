/*
 * Checks a remote upgrade profile for the app and drives the update dialog, the APK download and
 * the install around one activity. Two entry points share a single-thread executor: startUpgrade
 * queues UpgradeCheckTask, which parses the profile into upgradeProfile and may show the dialog,
 * while checkUpgrade submits UpgradeFetcher and polls its Future through handler until it can call
 * the callback. Confirming the dialog queues downloadApk and opens a progress dialog, and the
 * download callbacks hop to the UI thread to show progress, install, or reopen the dialog in
 * failure mode. The upgrading flag, cleared on cancel, stops a finished download from being
 * installed.
 */
package com.talrirex.smarthome.mine.upgrade

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import com.google.gson.Gson
import com.talrirex.smarthome.common.upgrade.UpgradeProfile
import com.talrirex.smarthome.common.utils.AppUtils
import com.talrirex.smarthome.common.utils.FileUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.NetworkUtils
import com.talrirex.smarthome.common.utils.OkHttpDownloader
import com.talrirex.smarthome.common.utils.OtaUtils
import com.talrirex.smarthome.jsbridge.a.StoragePaths
import com.talrirex.smarthome.widget.dialog.update.UpdateDialog
import com.talrirex.smarthome.widget.dialog.update.UpdateProgressDialog
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * App升级任务
 */
class AppUpgradeTask(private val activity: AppCompatActivity) {

    /**
     * Filled in by checkUpgrade and called from handler, so it runs on the looper of the thread
     * that built this task; onFailure means the fetch gave no parsed profile.
     */
    interface UpgradeCallback {
        fun onFailure()
        fun onSuccess(profile: UpgradeProfile)
    }

    /**
     * Set only by UpgradeCheckTask after a successful parse; downloadApk reads it, so a download
     * needs startUpgrade to have parsed a profile first, or the lateinit read throws.
     */
    private lateinit var upgradeProfile: UpgradeProfile
    private lateinit var mUpgradeWay: OtaUtils.UpgradeWay

    /**
     * Cleared when the user cancels the progress dialog so a download that still completes is not
     * installed; set back to true after each successful download.
     */
    private var upgrading = true

    /**
     * One worker thread, so check, fetch and download tasks run one at a time in the order they
     * were queued.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private lateinit var mCallback: UpgradeCallback
    /**
     * Replaced on each checkUpgrade call; handler polls whichever Future is current.
     */
    private var updateInfo: Future<UpgradeProfile>? = null

    private val source = "3rd"
    private var progressDialog: UpdateProgressDialog? = null

    companion object {
        private val LOG_TAG = "AppUpgradeTask"

        private val MSG_UPGRADE_PROFILE = 1000
    }

    /**
     * Polls updateInfo without blocking its thread: when the Future is done it stops further polls
     * and reports, otherwise it reposts itself 100 ms later.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {

            val msgId = msg?.what
            if (msgId == MSG_UPGRADE_PROFILE) {

                if (updateInfo!!.isDone) {

                    removeMessages(MSG_UPGRADE_PROFILE)
                    // Returns at once because isDone is already true; null comes from an empty or
                    // unparsable response.
                    val profile = updateInfo!!.get()
                    if (profile == null) {
                        mCallback.onFailure()
                    } else {
                        mCallback.onSuccess(profile)
                    }

                } else {

                    sendEmptyMessageDelayed(MSG_UPGRADE_PROFILE, 100)
                }
            }
        }
    }

    /**
     * Package name, version code and source, in that order, evaluated once at construction and
     * passed to OtaUtils.buildUpgradeUrl by both the check and the fetch paths.
     */
    private val headers: Array<String> = arrayOf(
            AppUtils.getPackageName(activity.applicationContext),
            AppUtils.getVersionCode(activity.applicationContext).toString(),
            source
    )


    fun release() {

        // Ends the polling loop; shutdown lets queued tasks finish but makes the executor reject
        // any later task.
        handler.removeMessages(MSG_UPGRADE_PROFILE)
        executor.shutdown()
    }

    fun startUpgrade(upgradeWay: OtaUtils.UpgradeWay) {

        // Stored before the task is queued so UpgradeCheckTask reads this way in its OPTION
        // branch.
        mUpgradeWay = upgradeWay

        executor.execute(UpgradeCheckTask())
    }

    fun checkUpgrade(callback: UpgradeCallback) {
        mCallback = callback

        updateInfo = executor.submit(UpgradeFetcher())

        if (updateInfo == null) {
            mCallback.onFailure()

        } else {
            // Starts the handler loop that waits for the Future.
            handler.sendEmptyMessage(MSG_UPGRADE_PROFILE)
        }
    }

    /**
     * Called only on the UI thread; failed picks the failure layout for download errors, otherwise
     * the notification layout shows the upgrade log.
     */
    private fun showUpdateDialog(failed: Boolean, content: String) {

        val dialog = UpdateDialog()

        val bundle = Bundle()
        bundle.putInt("type", if (failed) UpdateDialog.failureType else UpdateDialog.notificationType)
        bundle.putString("content", content)
        dialog.arguments = bundle

        dialog.show(activity.supportFragmentManager, "updateDialog")

        dialog.setListener(object : UpdateDialog.UpdateActionListener {

            override fun onCancel() {
                dialog.dismiss()
            }

            override fun onConfirm() {

                // Runs behind any task already queued on the single worker.
                executor.execute(DownloadRetryTask())

                showProgressDialog()

                dialog.dismiss()
            }
        })
    }

    private fun downloadApk() {

        // The app folder may not be there yet: only the H5 upgrade creates it otherwise.
        FileUtil.createDir(StoragePaths.appDir)
        // Each listener callback switches to the UI thread before touching dialogs or installing.
        OkHttpDownloader.downloadAsync(upgradeProfile.downloadUrl, StoragePaths.apkPath, object : OkHttpDownloader.DownloadListener2 {

            override fun onProgress(progress: Int) {
                activity.runOnUiThread {
                    LogUtil.verbose(LOG_TAG, "---- Downloading Progress ----$progress")
                    progressDialog?.setProgress(progress)
                }
            }

            override fun onSuccess(apkfile: File) {
                activity.runOnUiThread {

                    progressDialog?.dismiss()

                    // False only after the user cancelled the progress dialog; the reset below
                    // lets the next download install normally.
                    if (upgrading) {
                        AppUtils.installApk(activity.applicationContext, apkfile)
                    }
                    upgrading = true
                }
            }

            override fun onFailure(errorInfo: String) {
                // Reopens the dialog in failure mode with the error text, so confirming retries
                // the download.
                activity.runOnUiThread { showUpdateDialog(true, errorInfo) }
            }
        }, 5000L)
    }

    private fun showProgressDialog() {

        progressDialog = UpdateProgressDialog()
        progressDialog?.show(activity.supportFragmentManager, "updateProgress")
        progressDialog?.setListener(object : UpdateProgressDialog.CancelListener {

            override fun onCancel() {
                // Signals the downloader and clears upgrading, because a download already in
                // flight may still report success.
                OkHttpDownloader.setCancelled(true)
                progressDialog?.dismiss()
                progressDialog = null
                upgrading = false
            }
        })
    }

    /**
     * Runs on the executor; no network, an empty response, a parse error or an empty download URL
     * each end the check silently, with no dialog.
     */
    private inner class UpgradeCheckTask : Runnable {
        override fun run() {

            if (!NetworkUtils.isNetworkAvailable(activity.applicationContext)) {
                return
            }

            val upgradeMessage = OtaUtils.buildUpgradeUrl(headers)
            LogUtil.verbose(LOG_TAG, "--- App upgrade message ---$upgradeMessage")
            if (upgradeMessage.isEmpty()) {
                return
            }

            try {
                // Writes the shared upgradeProfile from the worker thread for downloadApk to read
                // later.
                upgradeProfile = Gson().fromJson(upgradeMessage, UpgradeProfile::class.java)

            } catch (e: Exception) {
                LogUtil.warn(e.toString())
                e.printStackTrace()
                return
            }

            LogUtil.verbose(LOG_TAG, "--- UpgradeProfile ---$upgradeProfile")

            if (upgradeProfile.downloadUrl.isEmpty()) {
                return
            }

            // Compared with OtaUtils.UpgradeType ordinals, so the profile's integer must follow
            // that enum's declaration order: reordering the enum changes which branch runs.
            val upgradeType = upgradeProfile.upgradeType

            if (upgradeType == OtaUtils.UpgradeType.NOTHING.ordinal) {
                LogUtil.verbose(LOG_TAG, "--- UpgradeType NOTHING ---")

            } else if (upgradeType == OtaUtils.UpgradeType.OPTION.ordinal) {
                LogUtil.verbose(LOG_TAG, "--- UpgradeType OPTION ---$mUpgradeWay")

                when (mUpgradeWay) {

                    // An optional upgrade started from MAIN shows nothing.
                    OtaUtils.UpgradeWay.MAIN -> {

                    }

                    OtaUtils.UpgradeWay.SETTING -> activity.runOnUiThread { showUpdateDialog(false, upgradeProfile.upgradeLog) }
                }

            } else if (upgradeType == OtaUtils.UpgradeType.FORCE.ordinal) {
                LogUtil.verbose(LOG_TAG, "---  UpgradeType OPTION FORCE ---")
                // A forced upgrade shows the dialog whichever way the check was started.
                activity.runOnUiThread { showUpdateDialog(false, upgradeProfile.upgradeLog) }
            }
        }
    }

    private inner class DownloadRetryTask : Runnable {
        override fun run() {
            downloadApk()
        }
    }

    /**
     * Sends the same request and parsing as UpgradeCheckTask, but skips the network and
     * download-URL checks and returns the profile instead of storing it, leaving the result to the
     * checkUpgrade callback.
     */
    private inner class UpgradeFetcher : Callable<UpgradeProfile> {

        private fun fetchUpgradeProfile(): UpgradeProfile? {

            val upgradeMessage = OtaUtils.buildUpgradeUrl(headers)
            LogUtil.verbose(LOG_TAG, "--- UpgradeMessage ---$upgradeMessage")
            if (upgradeMessage.isEmpty()) {
                return null
            }

            try {

                return Gson().fromJson(upgradeMessage, UpgradeProfile::class.java)

            } catch (e: Exception) {
                LogUtil.warn(e.toString())
                e.printStackTrace()
            }

            // Reached only when parsing threw, after the error is logged.
            return null
        }

        override fun call(): UpgradeProfile? {
            return fetchUpgradeProfile()
        }
    }
}
