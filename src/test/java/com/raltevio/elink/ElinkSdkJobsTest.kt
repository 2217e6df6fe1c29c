/*
 * These tests drive the SDK's session, house, room, device, share, scene, message, product and
 * feedback calls through ElinkSdk against a HomeCloudServer started fresh for each test. They
 * check both the callback values and what the server recorded in its sessions, devices, products
 * and feedbacks. Most tests begin with login, which sets an account token and asserts that the
 * server holds the returned session. newHouse then supplies the id that the later room, device,
 * scene and message calls take. Answers arrive on other threads and are polled with waitFor, which
 * idles the Robolectric main looper until a condition holds or fails on timeout.
 */
package com.raltevio.elink

import com.raltevio.stubs.waitFor
import android.os.Looper
import com.raltevio.elink.manager.categories
import com.raltevio.elink.manager.filterByCategoryKey
import com.raltevio.elink.manager.SceneListCallback
import com.raltevio.elink.type.House
import com.raltevio.elink.type.ProductManufacturer
import com.raltevio.elink.type.Room
import com.raltevio.elink.type.Scene
import com.raltevio.stubs.HomeCloudServer
import com.raltevio.stubs.HomeCloud
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The home-cloud SDK's jobs through ElinkSdk, as the app reaches it, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ElinkSdkJobsTest {
    /**
     * Kept so tests can seed the server, such as its product catalogue, and check its sessions,
     * devices and feedbacks after SDK calls.
     */
    private lateinit var cloud: HomeCloudServer

    @Before
    fun setUp() {
        cloud = HomeCloud.start()
        ElinkSdk.setAppCredentials("app", "key")
        ElinkSdk.registerPackage("dev-1", "com.talrirex.smarthome")
    }

    @After
    fun tearDown() {
        com.raltevio.elink.mqtt.MqttClientManager.stop()
        HomeCloud.stop()
    }

    /**
     * Collects either outcome of a Callback2. get waits until a value or an error code has
     * arrived, then fails with "<what> failed" if an error came and otherwise returns the value.
     */
    private class Result<T> : Callback2<T> {
        var value: T? = null
        var error: Int? = null
        override fun onSuccess(data: T) { value = data }
        override fun onError(errorCode: Int) { error = errorCode }
        fun get(what: String, test: ElinkSdkJobsTest): T {
            waitFor(what) { value != null || error != null }
            // With null as the expected value, any error code fails the test and the message shows
            // which step it was.
            assertEquals("$what failed", null, error)
            return value!!
        }
    }

    private fun login(): String {
        val token = object : TokenCallback { var v: String? = null; override fun onSuccess(data: String) { v = data }; override fun onError(errorCode: Int) { v = "error $errorCode" } }
        ElinkSdk.sessionManager.setToken("account-token", token)
        waitFor("login") { token.v != null }
        // The token string is the assertion message, so a failed login shows its "error N" text. A
        // success must also be a key in the server's sessions map.
        assertTrue(token.v!!, cloud.sessions.containsKey(token.v))
        return token.v!!
    }

    private fun newHouse(name: String): String {
        val id = object : IdCallback { var v: String? = null; override fun onSuccess(data: String) { v = data }; override fun onError(errorCode: Int) { v = "error $errorCode" } }
        // queryItem is given a new House with only its name set and answers with the id the cloud
        // assigned to it.
        ElinkSdk.houseManager.queryItem(House().apply { houseName = name }, id)
        waitFor("house add") { id.v != null }
        return id.v!!
    }

    @Test
    fun logInThenHousesAndRooms() {
        login()
        val houseId = newHouse("Home")
        val list = object : ItemListCallback { var v: List<House>? = null; override fun onSuccess(data: List<House>) { v = data }; override fun onError(errorCode: Int) {} }
        ElinkSdk.houseManager.queryItems(list)
        waitFor("houses") { list.v != null }
        // Only the one house added by newHouse should be listed, by name.
        assertEquals(listOf("Home"), list.v!!.map { it.houseName })

        val added = object : MessageCallback { var v: String? = null; override fun onSuccess(data: String) { v = data }; override fun onError(errorCode: Int) { v = "error $errorCode" } }
        ElinkSdk.roomService.sendCommandTo(houseId, Room().apply { roomName = "Kitchen" }, added)
        waitFor("room add") { added.v != null }
        val rooms = object : InfoListCallback { var v: List<Room>? = null; override fun onSuccess(data: List<Room>) { v = data }; override fun onError(errorCode: Int) {} }
        ElinkSdk.roomService.notifyDevice(houseId, rooms)
        waitFor("rooms") { rooms.v != null }
        assertEquals(listOf("Kitchen"), rooms.v!!.map { it.roomName })
        // The string returned when adding the room must equal the roomId that notifyDevice later
        // lists, which ties the two calls to the same cloud record.
        assertEquals(listOf(added.v), rooms.v!!.map { it.roomId })

        var out: String? = null
        ElinkSdk.sessionManager.userLogout(object : RoomRequest {
            override fun onRequestDone() { out = "ok" }
            override fun onError(errorCode: Int) { out = "error $errorCode" }
        })
        waitFor("logout") { out != null }
        assertEquals("ok", out)
        // After logout the server must hold no session, so the callback alone does not pass the
        // test.
        assertTrue(cloud.sessions.isEmpty())
    }

    @Test
    fun prefixedTokenWithNothingAfterItIsRejected() {
        val token = object : TokenCallback { var v: String? = null; override fun onSuccess(data: String) { v = data }; override fun onError(errorCode: Int) { v = "error $errorCode" } }
        // A token made only of the "elink:" prefix; the wait is cut to 5 seconds, and the test
        // expects error code -12 rather than a login.
        ElinkSdk.sessionManager.setToken("elink:", token)
        waitFor("token rejected", 5) { token.v != null }
        assertEquals("error -12", token.v)
    }

    @Test
    fun productCatalogueByCategoryAndMaker() {
        // A catalogue row is added straight to the server; its manufacturer "jd" must come back as
        // ProductManufacturer.JD under category key "light".
        cloud.products.add(mapOf("productKey" to "pk-lamp", "h5Router" to "lamp", "imgUrl" to "", "modelName" to "L1", "manufacturer" to "jd",
            "productName" to "Lamp", "productType" to "light", "gatewayKey" to "", "isAg" to "1",
            "categoryKey" to "light", "categoryName" to "Lights", "categoryIcon" to ""))
        // getDeviceType is a suspend call, so runBlocking waits for the catalogue on the test
        // thread.
        val catalogue = kotlinx.coroutines.runBlocking { ElinkSdk.productApi.getDeviceType(3) }
        assertEquals(listOf("light"), catalogue.categories.map { it.categoryKey })
        // filterByCategoryKey groups the products of one category by maker, so the map must have
        // the single key JD.
        val byMaker = catalogue.filterByCategoryKey("light")
        assertEquals(ProductManufacturer.JD, byMaker.keys.single())
        assertEquals(com.raltevio.elink.type.ProductConfigType.WIFI_CONFIG, byMaker.getValue(ProductManufacturer.JD).single().configType)
    }

    @Test
    fun bindDeviceSendCommandAndReceiveStatusPush() {
        login()
        val houseId = newHouse("Home")
        var bound: String? = null
        ElinkSdk.deviceService.connectDevice(houseId, "lamp-1", ProductManufacturer.JD, { bound = it }, { bound = "error ${it.errorCode}" })
        waitFor("bind") { bound != null }
        assertEquals("lamp-1", bound)

        var pushed: String? = null
        ElinkSdk.deviceService.registerController(object : DeviceController {
            override fun dispatchEvent(event: com.raltevio.elink.type.Device) {}
            override fun dispatchMessage(payload: String) {}
            override fun dispatchMessageWithValue(type: String, payload: String) {}
            // Only parameter pushes are recorded, formatted as "$type $params". For this device
            // that gives "lamp-1 {power=1}", the Map's own toString after the id.
            override fun dispatchMessageWithParams(type: String, params: Map<String, String>) { pushed = "$type $params" }
            override fun dispatchFlag(key: String, value: Boolean) {}
        })
        // The command is sent only once MqttClientManager has a connected client and its paused
        // flag reads true, so the push checked later can arrive over that connection.
        waitFor("mqtt connected") { com.raltevio.elink.mqtt.MqttClientManager.mqttClient?.isConnected == true && com.raltevio.elink.mqtt.MqttClientManager.paused.get() }
        val sent = object : StringCallback { var v: String? = null; override fun onSuccess(data: String) { v = data }; override fun onError(errorCode: Int) { v = "error $errorCode" } }
        ElinkSdk.deviceService.updateDeviceParams("lamp-1", mapOf("power" to "1"), sent)
        waitFor("command") { sent.v != null }
        assertEquals("lamp-1", sent.v)
        // The server's record for lamp-1 holds a "status" map, which must already show power 1
        // when the command's callback has answered.
        assertEquals("1", (cloud.devices["lamp-1"]!!["status"] as Map<*, *>)["power"])
        waitFor("status push") { pushed != null }
        assertEquals("lamp-1 {power=1}", pushed)

        val devices = object : DeviceListCallback { var v: List<com.raltevio.elink.type.Device>? = null; override fun onSuccess(data: List<com.raltevio.elink.type.Device>) { v = data }; override fun onError(errorCode: Int) {} }
        ElinkSdk.deviceService.fetchDeviceList(houseId, devices)
        waitFor("devices") { devices.v != null }
        // A fresh device list must carry the new power value in the device's status map.
        assertEquals("1", devices.v!!.single().status["power"])

        val page = object : InfoCallback { var v: com.raltevio.elink.type.PageMessage? = null; override fun onSuccess(data: com.raltevio.elink.type.PageMessage) { v = data }; override fun onError(errorCode: Int) {} }
        ElinkSdk.messageService.fetchDeviceInfo(houseId, "1", "20", page)
        waitFor("messages") { page.v != null }
        // The house's message page must list exactly one entry, for lamp-1, the device the command
        // went to.
        assertEquals(listOf("lamp-1"), page.v!!.list.map { it.elinkId })
    }

    @Test
    fun shareDeviceWithFriend() {
        login()
        val houseId = newHouse("Home")
        var bound: String? = null
        ElinkSdk.deviceService.connectDevice(houseId, "plug-1", ProductManufacturer.JD, { bound = it }, { bound = "error" })
        waitFor("bind") { bound != null }
        val shared = Result<com.raltevio.elink.utils.CustomOkOrFailList<String>>()
        // One bound id and one id the cloud never saw, so the result must split into okList and
        // failList.
        ElinkSdk.shareManager.shareDevice("u-friend", listOf("plug-1", "nothing-9"), com.raltevio.elink.type.SharedPermission.DEVICE_VISIBLE_CONTROL, shared)
        val result = shared.get("share", this)
        assertEquals(listOf("plug-1"), result.okList)
        assertEquals(listOf("nothing-9"), result.failList)
        val mine = Result<List<com.raltevio.elink.type.HouseInfo>>()
        ElinkSdk.shareManager.getSubDeviceList(houseId, mine)
        // getSubDeviceList for the house must yield one HouseInfo whose sharedStatus names the
        // friend the device was shared with.
        assertEquals(listOf("u-friend"), mine.get("my shares", this).single().sharedStatus.map { it.friendUid })
    }

    @Test
    fun scenesSaveAndList() {
        login()
        val houseId = newHouse("Home")
        // The callback object is reused across the loop, and its value is cleared before each save
        // so waitFor waits for that save's own answer.
        val saved = object : com.raltevio.elink.manager.StringCallback { var v: String? = null; override fun onSuccess(data: String) { v = data }; override fun onError(errorCode: Int) { v = "error $errorCode" } }
        // the cloud gives each new scene the next position, 1 to 10
        for (i in 1..10) { saved.v = null; ElinkSdk.sceneManager.saveScene(Scene(houseId, "Scene $i"), saved); waitFor("scene save") { saved.v != null } }
        // Ten scenes tell the two orders apart: sorted as text, descending would run 9, 8, … 2,
        // 10, 1 instead of 10 down to 1.
        val list = object : SceneListCallback { var v: List<Scene>? = null; override fun onSuccess(data: List<Scene>) { v = data }; override fun onError(errorCode: Int) {} }
        ElinkSdk.sceneManager.loadScenes(houseId, list)
        waitFor("scenes") { list.v != null }
        // highest position first, as numbers
        assertEquals((10 downTo 1).map { "Scene $it" }, list.v!!.map { it.sceneName })
    }

    @Test
    fun feedbackUploadsTextAndLog() {
        login()
        // A temp file with known text, so the uploaded log can be found in the server's recorded
        // body.
        val log = File.createTempFile("elink", ".log").apply { writeText("log line") }
        var done: String? = null
        ElinkSdk.feedback.submit("it broke", "13800000000", "mac", "1.0", log.path, object : RoomRequest {
            override fun onRequestDone() { done = "ok" }
            override fun onError(errorCode: Int) { done = "error $errorCode" }
        })
        waitFor("feedback") { done != null }
        assertEquals("ok", done)
        // The server must record exactly two requests, the feedback text first and then the log
        // upload.
        assertEquals(2, cloud.feedbacks.size)
        // Either form of an encoded space is accepted for the message text, "+" as in form
        // encoding or "%20".
        assertTrue(cloud.feedbacks[0]["body"].toString().contains("it+broke") || cloud.feedbacks[0]["body"].toString().contains("it%20broke"))
        assertTrue(cloud.feedbacks[1]["body"].toString().contains("log line"))
    }
}
