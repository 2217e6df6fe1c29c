package com.talrirex.smarthome.mine

import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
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
        val end = System.currentTimeMillis() + 15000
        while (File("${StoragePaths.h5Dir}/js/app.js").length() != 10L && System.currentTimeMillis() < end) Thread.sleep(20)

        assertEquals("0", cloud.upgradeChecks.single()["version"])
        assertEquals("<html>shop</html>", File(StoragePaths.indexHtml).readText())
        assertEquals("var a = 1;", File("${StoragePaths.h5Dir}/js/app.js").readText())
        assertTrue(zip.contentEquals(File(StoragePaths.releaseZipPath).readBytes()))
        assertTrue(!File(File(StoragePaths.h5Dir).parentFile, "escape.txt").exists())
    }
}
