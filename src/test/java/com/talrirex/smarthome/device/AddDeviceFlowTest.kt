package com.talrirex.smarthome.device

import com.raltevio.stubs.waitFor
import android.widget.EditText
import com.jd.smartcloudmobilesdk.JdCloudRule
import jdlink.Joylink
import org.junit.Rule
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.InitManager
import com.talrirex.smarthome.manager.RoomManager
import com.tuya.smart.config.TuyaConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInstrumentation

/**
 * Adding devices as the Home tab's + opens them in the alpha and beta variants (HomeFragment.openAddDevice
 * starts DeviceProductActivity), against the home-cloud stand-in and the Tuya configuration stand-in: a wired Tuya
 * gateway, then a sub-device under it, named and put in a room; a Tuya Wi-Fi bulb (its network's password, then a
 * wrong one); and a JD Wi-Fi plug through the JD plug-in (the JD-cloud and joylink stand-ins). The screens are named by class
 * (they build only with the myhome screens they open).
 */
@RunWith(RobolectricTestRunner::class)
class AddDeviceFlowTest {
    @get:Rule
    val jd = JdCloudRule()

    private lateinit var cloud: HomeCloudServer
    private val houseId = "h-home"
    private val savedTimeout = BaseApplication.timeoutSeconds

    @Before
    fun setUp() {
        cloud = HomeCloud.start()
        cloud.houses[houseId] = mutableMapOf("houseId" to houseId, "houseName" to "Home")
        cloud.rooms["r-living"] = mutableMapOf("houseId" to houseId, "roomId" to "r-living", "roomName" to "Living room", "icon" to "")
        fun product(key: String, name: String, isAg: String, gatewayKey: String) = mapOf("productKey" to key, "h5Router" to "tuya",
            "imgUrl" to "", "modelName" to name, "manufacturer" to "tuya", "productName" to name, "productType" to "gw",
            "gatewayKey" to gatewayKey, "isAg" to isAg, "categoryKey" to "gateway", "categoryName" to "Gateways", "categoryIcon" to "")
        cloud.products.add(product("wraEbAEmljR4EVtQ", "Zigbee gateway", "1", ""))
        cloud.products.add(product("ys3nkyyk", "Door sensor", "2", "wraEbAEmljR4EVtQ"))
        cloud.products.add(mapOf("productKey" to "PLUG01", "h5Router" to "jd", "imgUrl" to "", "modelName" to "Plug", "manufacturer" to "jd",
            "productName" to "Smart plug", "productType" to "plug", "gatewayKey" to "", "isAg" to "1",
            "categoryKey" to "plug", "categoryName" to "Plugs", "categoryIcon" to ""))
        cloud.products.add(mapOf("productKey" to "tuyawifibulb01", "h5Router" to "tuya", "imgUrl" to "", "modelName" to "Bulb", "manufacturer" to "tuya",
            "productName" to "Smart bulb", "productType" to "light", "gatewayKey" to "", "isAg" to "1",
            "categoryKey" to "light", "categoryName" to "Lights", "categoryIcon" to ""))
        jd.cloud.addProduct("PLUG01", "Smart plug", 1)
        // signed in through the app's session, the house chosen; the alpha variant of the app
        AccountManager.instance.token = "account-token"
        HouseManager.instance.setCurrentHouseId(houseId)
        InitManager.getInstance().syncOrLogin()
        waitFor("cloud login") { InitManager.isInitialized() }
        BaseApplication.appId = BaseApplication.alphaTag
        RoomManager.instance.loadRooms(houseId)
        waitFor("rooms") { RoomManager.instance.getAllRooms().isNotEmpty() }
    }

    @After
    fun tearDown() {
        com.raltevio.elink.mqtt.MqttClientManager.stop()
        HomeCloud.stop()
        Joylink.nearby.clear()
        InitManager.setInitialized(false)
        BaseApplication.appId = BaseApplication.gammaTag
        BaseApplication.timeoutSeconds = savedTimeout
    }

    /** The product row of ChoseProduct whose texts hold name. */
    private fun productRow(container: LinearLayout, name: String): View = (0 until container.childCount).map { container.getChildAt(it) }
        .first { row -> texts(row).contains(name) }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun chooseProduct(activity: FragmentActivity, name: String, category: Int = 0) {
        val types = activity.waitForScreen("ProductTypeList")
        val list = types.view!!.findViewById<RecyclerView>(R.id.recyclerview_add_device)
        waitFor("product categories") { (list.adapter?.itemCount ?: 0) > category }
        tapRow(list, category)
        val products = activity.waitForScreen("ChoseProduct").view!!.findViewById<LinearLayout>(R.id.ll_device_model)
        waitFor("products") { products.childCount > 0 }
        productRow(products, name).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** On Select Wi-Fi (the phone on HomeNet), sends the network with password; the connecting screen shows. */
    private fun sendWifi(activity: FragmentActivity, password: String) {
        val wifi = activity.waitForScreen("AllSelectWifiFragment")
        assertEquals("HomeNet", wifi.view!!.findViewById<TextView>(R.id.et_wifi).text.toString())
        wifi.view!!.findViewById<EditText>(R.id.et_wifi_password).setText(password)
        wifi.view!!.findViewById<View>(R.id.btn_next).performClick()
        activity.waitForScreen("AllWifiConnectingFragment")
    }

    /** The Tuya bulb nearby joins HomeNet with secret-pass; from the Home tab it is chosen and the phone's network sent with password. */
    private fun addTuyaBulb(password: String): FragmentActivity {
        cloud.nearby.add(mutableMapOf("productKey" to "tuyawifibulb01", "mode" to "ez", "ssid" to "HomeNet", "password" to "secret-pass"))
        onWifi("HomeNet")
        val activity = openAddDeviceFromHome()
        chooseProduct(activity, "Smart bulb", category = 2)
        sendWifi(activity, password)
        return activity
    }

    /** Names the device on the bind success screen, keeping the room offered first; waits for it at the stand-in and in the app's list. */
    private fun nameInRoom(success: Fragment, device: Map<String, Any?>, name: String) {
        assertEquals("Living room", success.view!!.findViewById<TextView>(R.id.tv_room_name).text.toString())
        success.view!!.findViewById<com.talrirex.smarthome.widget.IconEditText>(R.id.editText).setText(name)
        success.view!!.findViewById<View>(R.id.btn_finished).performClick()
        waitFor("named and in its room") { device["aliasName"] == name && device["roomId"] == "r-living" }
        waitFor("on the Home tab's list") { DeviceManager.instance.getDevices().any { it.id == device["elinkId"] && it.name == name && it.roomId == "r-living" } }
    }

    @Test
    fun wiredGatewayThenSubDeviceNamedInRoom() {
        cloud.nearby.add(mutableMapOf("productKey" to "wraEbAEmljR4EVtQ", "mode" to "wired"))
        cloud.nearby.add(mutableMapOf("productKey" to "ys3nkyyk", "mode" to "sub", "name" to "sensor-1"))

        // the wired gateway: instructions, scan, done
        val activity = openAddDeviceFromHome()
        assertEquals(DeviceProductActivity::class.java, activity.javaClass)
        chooseProduct(activity, "Zigbee gateway")
        activity.waitForScreen("GatewayConfig").view!!.findViewById<View>(R.id.btn_retry).performClick()
        val finish = activity.waitForScreen("GatewayConfigFinish", 30)
        val gateway = cloud.devices.values.single { it["productKey"] == "wraEbAEmljR4EVtQ" }
        assertEquals(houseId, gateway["houseId"])

        // the cloud tells the app of the new gateway, and the home screen reloads the house's devices
        waitFor("the app knows the gateway") { DeviceManager.instance.getDevices().any { it.id == gateway["elinkId"] } }

        // finishing goes back to the product types; the sub-device goes under that gateway
        finish.view!!.findViewById<View>(R.id.btn_finished).performClick()
        chooseProduct(activity, "Door sensor")
        val choose = activity.waitForScreen("AllChoseGateway")
        tapRow(choose.view!!.findViewById(R.id.recyclerview_chouse_gateway), 0)
        val success = activity.waitForScreen("BindDeviceSuccessFragment", 30)
        val sensor = cloud.devices.values.single { it["productKey"] == "ys3nkyyk" }
        assertEquals(gateway["elinkId"], sensor["gatewayId"])

        nameInRoom(success, sensor, "Hall sensor")
        waitFor("add-device screen closed") { activity.isFinishing }
    }

    @Test
    fun tuyaWifiBulbJoinsWithItsNetworkAndEndsNamedInRoom() {
        val activity = addTuyaBulb("secret-pass")
        val success = activity.waitForScreen("BindDeviceSuccessFragment", 30)
        val bulb = cloud.devices.values.single { it["productKey"] == "tuyawifibulb01" }
        assertEquals(houseId, bulb["houseId"])
        nameInRoom(success, bulb, "Desk lamp")
    }

    @Test
    fun tuyaWifiBulbWithAWrongPasswordEndsOnTheFailureScreen() {
        BaseApplication.timeoutSeconds = 3
        val activity = addTuyaBulb("wrong-pass")
        val fail = activity.waitForScreen("ConnectDeviceFailFragment", 30)
        assertEquals(activity.getString(R.string.text_connect_error_network), fail.view!!.findViewById<TextView>(R.id.tv_connect).text.toString())
        assertTrue(cloud.devices.isEmpty())
        assertEquals(1, cloud.nearby.size)
    }

    @Test
    fun aTuyaWifiBulbSetUpPausedAndResumedStillEndsOnAResultScreen() {
        BaseApplication.timeoutSeconds = 3
        val activity = addTuyaBulb("secret-pass")
        // the screen goes off while the bulb is being set up, and comes back on
        waitFor("the configuration started") { TuyaConfig.getEZInstance().running }
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity)
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity)
        waitFor("a result screen", 30) { activity.shown("BindDeviceSuccessFragment") != null || activity.shown("ConnectDeviceFailFragment") != null }
    }

    @Test
    fun jdWifiPlugJoinsTheNetworkAndEndsNamedInRoom() {
        // the JD plug (set up over Wi-Fi) knows HomeNet; the account has its JD account bound
        val plug = Joylink.Device("AA:BB:CC:00:00:01", "PLUG01", "HomeNet", "secret-pass")
        Joylink.nearby.add(plug)
        cloud.jdTokens[cloud.sessions.values.first()] = JdCloudRule.TOKEN
        onWifi("HomeNet")

        // the plug's category, the product (JD authorization), then select Wi-Fi with the current network
        val activity = openAddDeviceFromHome()
        chooseProduct(activity, "Smart plug", category = 1)
        sendWifi(activity, "secret-pass")

        // connecting through the JD plug-in; the plug joins, is activated and bound, then named in its room
        val success = activity.waitForScreen("BindDeviceSuccessFragment", 30)
        assertTrue(plug.joined)
        val bound = cloud.devices.getValue(plug.feedId)
        assertEquals("PLUG01", bound["productKey"])
        nameInRoom(success, bound, "Desk plug")
    }
}
