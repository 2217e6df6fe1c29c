package com.talrirex.smarthome.mine

import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.raltevio.stubs.waitFor
import com.talrirex.smarthome.common.managers.SharedPreferenceManager
import com.talrirex.smarthome.jsbridge.a.StoragePaths
import com.talrirex.smarthome.jsbridge.manager.WebViewManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The H5 page bundle's upgrade, as MainActivity starts it (WebViewManager.sInstance.startUpgradeCheck()):
 * the OTA profile for "com.raltevio.h5", the bundle's download (ApkInstallCallback) and its unzip
 * (ZipUtils) into the H5 folder.
 */
@RunWith(RobolectricTestRunner::class)
class H5BundleUpgradeTest {
    private lateinit var cloud: HomeCloudServer

    @Before
    fun setUp() {
        cloud = HomeCloud.start()
    }

    @After
    fun tearDown() {
        HomeCloud.stop()
    }

    @Test
    fun aNewerBundleIsDownloadedAndUnpackedIntoTheH5Folder() {
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { z ->
                z.putNextEntry(ZipEntry("index.html")); z.write("<html>shop</html>".toByteArray()); z.closeEntry()
                z.putNextEntry(ZipEntry("js/app.js")); z.write("var a = 1;".toByteArray()); z.closeEntry()
                // An entry that would land outside the H5 folder is skipped.
                z.putNextEntry(ZipEntry("../escape.txt")); z.write("x".toByteArray()); z.closeEntry()
            }
        }.toByteArray()
        cloud.upgrades["com.raltevio.h5"] = HomeCloudServer.AppUpgrade("com.raltevio.h5", 3, "", zip)

        WebViewManager.sInstance.startUpgradeCheck()
        // the download runs in the background: wait until the files hold it and the new version is kept
        fun text(path: String) = File(path).takeIf { it.isFile }?.readText()
        waitFor("the bundle unpacked and its version kept") {
            text(StoragePaths.indexHtml) == "<html>shop</html>" && text("${StoragePaths.h5Dir}/js/app.js") == "var a = 1;" &&
                File(StoragePaths.releaseZipPath).let { it.isFile && zip.contentEquals(it.readBytes()) } &&
                SharedPreferenceManager.instance.h5Version == "3"
        }

        assertEquals("0", cloud.upgradeChecks.single()["version"])
        assertTrue(!File(File(StoragePaths.h5Dir).parentFile, "escape.txt").exists())
    }
}
