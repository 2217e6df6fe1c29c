/*
 * Tests DeviceDetailActivity's page against a HomeCloudServer: the H5 bundle check and unpack,
 * opening the page the way the Home tab's tile does, and bridge traffic in both directions.
 * Nothing runs in the WebView. record and runMain therefore log each script the app evaluates, and
 * pageCalls plays the page's side by firing the queue-flag URL and answering the _fetchQueue()
 * callback with a JSON array of calls. pageMessages turns the logged _handleMessageFromObjC
 * scripts back into JSON for the assertions. setUp removes any unpacked bundle and resets the
 * stored version to "0", so each test chooses what is installed.
 */
package com.talrirex.smarthome.jsbridge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import android.widget.LinearLayout
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.IdCallback
import com.raltevio.elink.type.Device2
import com.raltevio.elink.type.House
import com.raltevio.elink.type.ProductManufacturer
import com.raltevio.mobile.jsbridge.CustomWebView
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.talrirex.smarthome.common.managers.SharedPreferenceManager
import com.talrirex.smarthome.common.utils.FileUtil
import com.talrirex.smarthome.jsbridge.a.StoragePaths
import com.talrirex.smarthome.jsbridge.activity.DeviceDetailActivity
import com.talrirex.smarthome.jsbridge.manager.WebViewManager
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.InitManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The device page (DeviceDetailActivity on the shared web view of WebViewManager) against the
 * home-cloud stand-in: the H5 bundle update, the page opened as the Home tab opens it, the page's
 * bridge calls (Robolectric's WebView runs no JavaScript: the test answers the bridge's
 * _fetchQueue() as the page's script would) and the status pushes that come back over MQTT.
 */
@RunWith(RobolectricTestRunner::class)
class DevicePageTest {
    /**
     * Assigned in each setUp. Tests seed its upgrades and devices maps and read back what the app
     * changed.
     */
    private lateinit var cloud: HomeCloudServer
    /**
     * A getter, so it always reads the singleton's current webView rather than a reference kept
     * from an earlier test.
     */
    private val web: CustomWebView get() = WebViewManager.sInstance.webView
    /** Every script the app ran in the page, in order. */
    private val pageGot = mutableListOf<String>()
    /**
     * Compared by identity (!==), so a script left unchanged between tasks is logged once. A newly
     * evaluated script is logged again even when its text repeats.
     */
    private var lastSeen: String? = null
    /**
     * Stays null in tests that never open the page; tearDown's safe calls then do nothing.
     */
    private var page: org.robolectric.android.controller.ActivityController<DeviceDetailActivity>? = null

    @Before
    fun setUp() {
        cloud = HomeCloud.start()
        // The SDK's app credentials and the device's package registration are set before any SDK
        // call in the tests.
        ElinkSdk.setAppCredentials("app", "key")
        ElinkSdk.registerPackage("dev-1", "com.talrirex.smarthome")
        File(StoragePaths.h5Dir).deleteRecursively()
        File(StoragePaths.releaseZipPath).delete()
        // Together with the deletes above, this leaves no bundle installed at version "0". The
        // older/newer tests install their own bundle on top.
        SharedPreferenceManager.instance.h5Version = "0"
        // openDevicePage uses the installed bundle's URL only while this is true and index.html
        // exists; otherwise it uses the asset page.
        StoragePaths.isEnabled = true
    }

    @After
    fun tearDown() {
        // Closing the page takes its status listener off the SDK.
        page?.pause()?.stop()?.destroy()
        com.raltevio.elink.mqtt.MqttClientManager.stop()
        HomeCloud.stop()
        // Clearing the flag makes loggedInWithLamp's wait on isInitialized follow a real login in
        // the next test.
        InitManager.setInitialized(false)
    }

    /**
     * This local waitFor pumps the main looper between checks, because the app posts its results
     * there. The final assert evaluates done() once more, so a condition met on the last pass
     * still counts. The limit is 15 s.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            runMain()
            Thread.sleep(10)
        }
        assertTrue("timed out: $what", done())
    }

    /** Runs the main looper's tasks one by one, noting each script the app runs in the page. */
    private fun runMain() {
        val looper = shadowOf(Looper.getMainLooper())
        // Recording before the first task and after each task catches a script that the next task
        // would overwrite. Idling the looper in one call would leave only the last script visible.
        record()
        while (!looper.isIdle) {
            looper.runOneTask()
            record()
        }
    }

    private fun record() {
        // The shadow keeps only the most recent evaluateJavascript text, so it has to be polled
        // after every task.
        val js = shadowOf(web).lastEvaluatedJavascript
        if (js != null && js !== lastSeen) {
            pageGot.add(js)
            lastSeen = js
        }
    }

    /** The messages the app sent the page through WebViewJavascriptBridge._handleMessageFromObjC. */
    private fun pageMessages(): List<JSONObject> = pageGot.filter { it.startsWith("WebViewJavascriptBridge._handleMessageFromObjC('") }
        .map { JSONObject(it.substringAfter("('").substringBeforeLast("')").replace(Regex("\\\\(.)"), "$1")) }

    /** What the page's script does for bridge calls: flags its queue through the URL, then hands the queue to _fetchQueue(). */
    private fun pageCalls(vararg calls: JSONObject) {
        val client = shadowOf(web).webViewClient
        // Returns true when the client takes the flag URL itself. The app then asks the page for
        // its queue by evaluating _fetchQueue().
        assertTrue(client.shouldOverrideUrlLoading(web, "lesh://__has_queue_message__/"))
        assertEquals("WebViewJavascriptBridge._fetchQueue()", shadowOf(web).lastEvaluatedJavascript)
        // Marks the fetch script as seen, so record does not log it as a message to the page.
        lastSeen = shadowOf(web).lastEvaluatedJavascript
        // evaluateJavascript hands back a JSON value, so the queue string arrives quoted, as the
        // page's return value would be.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(JSONArray(calls.toList()).toString()))
        // Runs the handlers the calls posted, logging each reply script.
        runMain()
    }

    /**
     * Builds a zip in memory with index.html and js/app.js, both carrying the version text. The
     * tests read those files to tell which bundle was unpacked.
     */
    private fun bundle(version: String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("index.html")); zip.write("<html>devices $version</html>".toByteArray()); zip.closeEntry()
            zip.putNextEntry(ZipEntry("js/app.js")); zip.write("var v = '$version';".toByteArray()); zip.closeEntry()
        }
        return out.toByteArray()
    }

    /** Logged in through the app's session, with one house holding lamp-1 of product pk-lamp. */
    private fun loggedInWithLamp(): Device2 {
        AccountManager.instance.token = "account-token"
        InitManager.getInstance().syncOrLogin()
        waitFor("login") { InitManager.isInitialized() }
        // The callback stores either the id or "error" plus the code, so the wait ends on failure
        // too; later steps then fail on the bad id.
        val id = object : IdCallback { var v: String? = null; override fun onSuccess(data: String) { v = data }; override fun onError(errorCode: Int) { v = "error $errorCode" } }
        ElinkSdk.houseManager.queryItem(House().apply { houseName = "Home" }, id)
        waitFor("house") { id.v != null }
        var bound: String? = null
        ElinkSdk.deviceService.connectDevice(id.v!!, "lamp-1", ProductManufacturer.JD, { bound = it }, { bound = "error ${it.errorCode}" })
        waitFor("bind") { bound != null }
        // Set after binding, so the device list loaded next carries pk-lamp, which the page URL is
        // built from.
        cloud.devices.getValue("lamp-1")["productKey"] = "pk-lamp"
        DeviceManager.instance.loadDevicesForHouse(id.v!!)
        // Waits for both the list entry and the full device record, since the page and the device
        // lookup read different ones.
        waitFor("device list") { DeviceManager.instance.getDevices().any { it.id == "lamp-1" } && DeviceManager.instance.findFullDevice("lamp-1") != null }
        return DeviceManager.instance.getDevices().first { it.id == "lamp-1" }
    }

    /** The device tile's click on the Home tab (HomeFragment's onDeviceClick): the page's URL, then the Intent. */
    private fun openDevicePage(deviceInfo: Device2): DeviceDetailActivity {
        val url = StringBuilder()
        // With an installed bundle the URL starts at homeUrl; otherwise it starts at the asset
        // page. Either way it ends with productKey/id, as in "#/pk-lamp/lamp-1" from the installed
        // bundle.
        if (StoragePaths.isEnabled && FileUtil.exists2(StoragePaths.indexHtml)) url.append(StoragePaths.homeUrl)
        else url.append("file:///android_asset/devices/index.html#/")
        url.append(deviceInfo.productKey).append("/").append(deviceInfo.id)
        // When the same product's page is already the current one, a blank page is loaded first;
        // otherwise the product key is stored as the current one.
        if (WebViewManager.sInstance.pageUrl == deviceInfo.productKey) WebViewManager.sInstance.loadBlankPage()
        else WebViewManager.sInstance.pageUrl = deviceInfo.productKey
        WebViewManager.sInstance.webView.loadUrl(url.toString())
        WebViewManager.sInstance.webView.refreshPage()
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity::class.java)
        intent.putExtra("devID", deviceInfo.id)
        // Kept in page so tearDown can close the activity.
        page = Robolectric.buildActivity(DeviceDetailActivity::class.java, intent).setup()
        return page!!.get()
    }

    private fun mqttReady() = waitFor("mqtt connected") {
        // Both conditions must hold together: a connected client and the paused flag set.
        com.raltevio.elink.mqtt.MqttClientManager.mqttClient?.isConnected == true && com.raltevio.elink.mqtt.MqttClientManager.paused.get()
    }

    @Test
    fun bundleFromTheCloudThenTheDevicePageOpensOnIt() {
        // The cloud offers version 3 of package com.raltevio.h5 with the v3 zip as its content.
        cloud.upgrades["com.raltevio.h5"] = HomeCloudServer.AppUpgrade("com.raltevio.h5", 3, "", bundle("v3"))
        WebViewManager.sInstance.startUpgradeCheck()
        // app.js is the second entry in the zip, after index.html.
        waitFor("bundle unpacked") { File(StoragePaths.h5Dir, "js/app.js").exists() }
        assertEquals("<html>devices v3</html>", File(StoragePaths.indexHtml).readText())

        val page = openDevicePage(loggedInWithLamp())
        assertEquals("file://" + StoragePaths.indexHtml + "#/pk-lamp/lamp-1", shadowOf(web).lastLoadedUrl)
        val holder = page.findViewById<LinearLayout>(R.id.ll_device)
        // The shared web view is attached to this activity's ll_device holder.
        assertSame(web, holder.getChildAt(0))

        // The page asks for its device.
        pageCalls(JSONObject().put("handlerName", "getDeviceInfo").put("callbackId", "cb_info"))
        val answer = pageMessages().last()
        // The reply echoes the call's callbackId as responseId, which is how the page matches
        // answers to calls.
        assertEquals("cb_info", answer.getString("responseId"))
        assertEquals("lamp-1", answer.getJSONObject("responseData").getString("elinkId"))
    }

    @Test
    fun newerBundleReplacesTheInstalledOne() {
        FileUtil.createDir(StoragePaths.appDir)
        FileUtil.createDir(StoragePaths.h5Dir)
        File(StoragePaths.releaseZipPath).writeBytes(bundle("v1"))
        // Installs v1 by hand, recorded as version "1", before the cloud offers 2.
        com.talrirex.smarthome.common.utils.ZipUtils.unzip(File(StoragePaths.releaseZipPath), StoragePaths.h5Dir)
        SharedPreferenceManager.instance.h5Version = "1"
        cloud.upgrades["com.raltevio.h5"] = HomeCloudServer.AppUpgrade("com.raltevio.h5", 2, "", bundle("v2"))
        WebViewManager.sInstance.startUpgradeCheck()
        // The wait checks app.js's content, not whether it exists, because v1's copy already
        // exists.
        waitFor("v2 unpacked") { File(StoragePaths.h5Dir, "js/app.js").let { it.exists() && it.readText() == "var v = 'v2';" } }
        assertEquals("<html>devices v2</html>", File(StoragePaths.indexHtml).readText())
        assertEquals("2", SharedPreferenceManager.instance.h5Version)
        assertTrue(StoragePaths.isEnabled)
    }

    @Test
    fun noNewerBundleKeepsTheInstalledOne() {
        FileUtil.createDir(StoragePaths.appDir)
        FileUtil.createDir(StoragePaths.h5Dir)
        File(StoragePaths.releaseZipPath).writeBytes(bundle("v2"))
        com.talrirex.smarthome.common.utils.ZipUtils.unzip(File(StoragePaths.releaseZipPath), StoragePaths.h5Dir)
        SharedPreferenceManager.instance.h5Version = "2"
        cloud.upgrades["com.raltevio.h5"] = HomeCloudServer.AppUpgrade("com.raltevio.h5", 2, "", bundle("v2-other"))
        // The check itself, as startUpgradeCheck's thread runs it.
        WebViewManager.sInstance.UpgradeTask().run()
        assertEquals("<html>devices v2</html>", File(StoragePaths.indexHtml).readText())
        assertEquals("2", SharedPreferenceManager.instance.h5Version)
    }

    @Test
    fun pageTogglesTheDeviceAndItsStatusPushComesBack() {
        cloud.upgrades["com.raltevio.h5"] = HomeCloudServer.AppUpgrade("com.raltevio.h5", 1, "", bundle("v1"))
        WebViewManager.sInstance.startUpgradeCheck()
        waitFor("bundle") { File(StoragePaths.indexHtml).exists() }
        openDevicePage(loggedInWithLamp())
        mqttReady()

        // The callbackId lets the reply be found among the page messages below.
        pageCalls(JSONObject().put("handlerName", "sendCommand").put("callbackId", "cb_1").put("data", JSONObject().put("power", "1")))
        waitFor("command answered") { pageMessages().any { it.optString("responseId") == "cb_1" } }
        // The command's data reaches the cloud's status map for lamp-1.
        assertEquals("1", (cloud.devices.getValue("lamp-1")["status"] as Map<*, *>)["power"])
        val answer = pageMessages().first { it.optString("responseId") == "cb_1" }.getJSONObject("responseData")
        // A status of "1" marks a command the cloud accepted; compare status "0" in the refused
        // case below.
        assertEquals("1", answer.getString("status"))

        // The cloud pushes the new status over MQTT; the page is told to update.
        waitFor("status push") { pageMessages().any { it.optString("handlerName") == "onUpdate" } }
    }

    @Test
    fun commandTheCloudRefusesAnswersStatusZeroWithItsCode() {
        val lamp = loggedInWithLamp()
        openDevicePage(lamp)
        // Removed only after the page has opened, so the page is built against the bound device
        // and only the command fails at the cloud.
        cloud.devices.remove("lamp-1")
        pageCalls(JSONObject().put("handlerName", "sendCommand").put("callbackId", "cb_2").put("data", JSONObject().put("power", "0")))
        waitFor("command answered") { pageMessages().any { it.optString("responseId") == "cb_2" } }
        val answer = pageMessages().first { it.optString("responseId") == "cb_2" }.getJSONObject("responseData")
        assertEquals("0", answer.getString("status"))
        // A refused command answers with status "0" and a non-empty errorCode.
        assertTrue(answer.getString("errorCode").isNotEmpty())
    }

    @Test
    fun onlyThisDevicesStatusPushReachesThePage() {
        val lamp = loggedInWithLamp()
        openDevicePage(lamp)
        mqttReady()
        val topic = "/sub/status/" + cloud.sessions.keys.single()
        // other-9's push is sent first, before lamp-1's.
        cloud.push(topic, mapOf("msgType" to "device_status", "msg" to mapOf("elinkId" to "other-9", "deviceStatus" to mapOf("power" to "1"), "houseId" to "", "roomId" to "")))
        cloud.push(topic, mapOf("msgType" to "device_status", "msg" to mapOf("elinkId" to "lamp-1", "deviceStatus" to mapOf("power" to "0"), "houseId" to "", "roomId" to "")))
        waitFor("status push") { pageMessages().any { it.optString("handlerName") == "onUpdate" } }
        // Exactly one onUpdate reached the page once lamp-1's push has arrived, so the push for
        // other-9 produced none.
        assertEquals(1, pageMessages().count { it.optString("handlerName") == "onUpdate" })
    }

    @Test
    fun pageBroadcastsReachTheReceiversActions() {
        val page = openDevicePage(loggedInWithLamp())
        val got = mutableListOf<Intent>()
        // MainActivity registers LocalBroadcastReceiver for these three actions.
        val filter = IntentFilter("com.talrirex.action.SHARE_DEVICE")
        filter.addAction("com.talrirex.action.CONFIG_CHILD")
        filter.addAction("com.talrirex.action.JD_AUTH_ACCOUNT")
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            // Records every intent the page's calls broadcast locally, in the order they arrive.
            override fun onReceive(context: Context?, intent: Intent) { got.add(intent) }
        }, filter)

        // Calls that want no answer carry no callbackId.
        pageCalls(JSONObject().put("handlerName", "shareDevice"),
                JSONObject().put("handlerName", "configChild").put("data", JSONObject().put("childUuid", "child-7")),
                JSONObject().put("handlerName", "authJdAccount"))
        waitFor("broadcasts") { got.size == 3 }
        assertEquals(listOf("com.talrirex.action.SHARE_DEVICE", "com.talrirex.action.CONFIG_CHILD", "com.talrirex.action.JD_AUTH_ACCOUNT"), got.map { it.action })
        // deviceId comes from the open page's device, not from the call's data.
        assertEquals("lamp-1", got[0].getStringExtra("deviceId"))
        assertEquals("lamp-1", got[1].getStringExtra("deviceId"))
        // childUuid is passed on from the call's data.
        assertEquals("child-7", got[1].getStringExtra("childUuid"))

        // Back only tells the page; the page closes the screen.
        page.onBackPressed()
        // The looper is run so the message that pressing Back sends to the page gets logged.
        runMain()
        assertEquals("onBack", pageMessages().last().getString("handlerName"))
        assertFalse(page.isFinishing)
        pageCalls(JSONObject().put("handlerName", "closePage"))
        // Only the page's closePage call finishes the activity.
        assertTrue(page.isFinishing)
    }
}
