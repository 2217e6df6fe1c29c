package com.talrirex.smarthome.device

import com.raltevio.stubs.waitFor
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jd.smartcloudmobilesdk.JdCloudRule
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.InitManager
import com.talrirex.smarthome.manager.RoomManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import jdlink.Joylink
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

/**
 * Adding a Wi-Fi device as the program opens it (App's appId gamma: the Home tab's + starts
 * DeviceActivity): the product grid, the product's set-up page, select Wi-Fi, then connecting
 * through the JD configurator against the home-cloud and JD-cloud stand-ins, with a JD gateway nearby
 * (the joylink stand-in) that knows the network HomeNet and a door sensor pairing near it.
 */
@RunWith(RobolectricTestRunner::class)
class AddDeviceGammaTest {
    @get:Rule
    val jd = JdCloudRule()

    private lateinit var cloud: HomeCloudServer
    private val houseId = "h-home"
    private val gateway = Joylink.Device("11:22:33:44:55:66", "GW01", "HomeNet", "secret-pass")
    private val sensor = Joylink.Device("AA:00:00:00:00:01", "SENSOR01", null, null)
    private var savedTimeout = 0
    private var connectingSince = 0L

    @Before
    fun setUp() {
        // LocalBroadcastManager keeps the application of the test that first asked for it; each test has its own
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        cloud = HomeCloud.start()
        cloud.houses[houseId] = mutableMapOf("houseId" to houseId, "houseName" to "Home")
        cloud.rooms["r-living"] = mutableMapOf("houseId" to houseId, "roomId" to "r-living", "roomName" to "Living room", "icon" to "")
        cloud.products.add(mapOf("productKey" to "k-gw", "h5Router" to "jd", "imgUrl" to "", "modelName" to "Gateway",
            "manufacturer" to "jd", "productName" to "Home gateway", "productType" to "GW01", "gatewayKey" to "", "isAg" to "1",
            "categoryKey" to "gateway", "categoryName" to "Gateways", "categoryIcon" to ""))
        jd.cloud.addProduct("GW01", "Home gateway", 1).subProducts.add("SENSOR01")
        jd.cloud.addProduct("SENSOR01", "Door sensor", 0)
        gateway.children.add(sensor)
        Joylink.nearby.add(gateway)
        // signed in through the app's session, the house chosen
        AccountManager.instance.token = "account-token"
        HouseManager.instance.setCurrentHouseId(houseId)
        InitManager.getInstance().syncOrLogin()
        waitFor("cloud login") { InitManager.isInitialized() }
        // the account has a JD account bound (its JD token is the one the JD cloud knows)
        cloud.jdTokens[cloud.sessions.values.first()] = JdCloudRule.TOKEN
        RoomManager.instance.loadRooms(houseId)
        waitFor("rooms") { RoomManager.instance.getAllRooms().isNotEmpty() }
        onWifi("HomeNet")
        savedTimeout = BaseApplication.timeoutSeconds
    }

    @After
    fun tearDown() {
        BaseApplication.timeoutSeconds = savedTimeout
        Joylink.nearby.clear()
        com.raltevio.elink.mqtt.MqttClientManager.stop()
        HomeCloud.stop()
        InitManager.setInitialized(false)
    }

    /** From the Home tab's + to the connecting screen, with this Wi-Fi password. */
    private fun connect(password: String): FragmentActivity {
        val activity = openAddDeviceFromHome()
        assertEquals(DeviceActivity::class.java, activity.javaClass)

        // the product grid, filled from the home cloud
        val grid = activity.waitForScreen("AddDeviceFragment").view!!.findViewById<RecyclerView>(R.id.recyclerview_add_device)
        waitFor("products") { (grid.adapter?.itemCount ?: 0) > 0 }
        tapRow(grid, 0)
        assertEquals("Home gateway", grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.name).text.toString())

        // authorized with the bound JD account, the product's set-up page; Next goes to Wi-Fi
        val addNew = activity.waitForScreen("AddNewDeviceFragment")
        waitFor("config description asked") { jd.cloud.requests.any { it.startsWith("/f/service/getProductConfigDesc") && it.contains("GW01") } }
        addNew.view!!.findViewById<View>(R.id.btn_next).performClick()

        // the current network is filled in; a password
        val wifi = activity.waitForScreen("SelectWifiFragment")
        assertEquals("HomeNet", wifi.view!!.findViewById<TextView>(R.id.et_wifi).text.toString())
        wifi.view!!.findViewById<EditText>(R.id.et_wifi_password).setText(password)
        wifi.view!!.findViewById<View>(R.id.btn_next).performClick()

        // connecting: two steps loading, Next disabled; the JD cloud is asked the product's config type
        val connecting = activity.waitForScreen("ConnectingFragment")
        connectingSince = System.currentTimeMillis()
        assertEquals(2, connecting.view!!.findViewById<android.widget.LinearLayout>(R.id.ly_state).childCount)
        assertTrue(!connecting.view!!.findViewById<View>(R.id.btn_next).isEnabled)
        waitFor("config type asked") { jd.cloud.requests.any { it.startsWith("/f/service/getProductByProductUuid") && it.contains("GW01") } }
        return activity
    }

    /** Names the device on the bind success screen, keeps the room offered first, and waits for both at the home cloud. */
    private fun nameInRoom(success: Fragment, name: String, bound: Map<String, Any?>) {
        assertEquals("Living room", success.view!!.findViewById<TextView>(R.id.tv_room_name).text.toString())
        success.view!!.findViewById<com.talrirex.smarthome.widget.IconEditText>(R.id.editText).setText(name)
        success.view!!.findViewById<View>(R.id.btn_finished).performClick()
        waitFor("named and in its room") { bound["aliasName"] == name && bound["roomId"] == "r-living" }
    }

    @Test
    fun aWifiGatewayJoinsThenASubDeviceFromItsDevicePageEachBoundNamedAndInARoom() {
        BaseApplication.timeoutSeconds = 30
        val activity = connect("secret-pass")

        // the gateway joins HomeNet, the LAN scan finds it, it is activated and bound at both clouds
        val success = activity.waitForScreen("BindDeviceSuccessFragment", 30)
        assertTrue(gateway.joined)
        assertEquals(JdCloudRule.TOKEN, jd.cloud.device(gateway.feedId).owner)
        val boundGateway = cloud.devices.getValue(gateway.feedId)
        assertEquals(houseId, boundGateway["houseId"])
        assertEquals("GW01", boundGateway["productKey"])
        nameInRoom(success, "Hall gateway", boundGateway)

        // the home screen reloads the house's devices when one is added
        DeviceManager.instance.loadDevicesForHouse(houseId)
        waitFor("the gateway in the house") { DeviceManager.instance.findFullDevice(gateway.feedId) != null }

        // the gateway's device page asks to add a child (its configChild broadcast); MainActivity's receiver opens the set-up
        val app = RuntimeEnvironment.getApplication()
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("com.talrirex.action.CONFIG_CHILD")
            .putExtra("deviceId", gateway.feedId).putExtra("childUuid", "SENSOR01"))
        shadowOf(Looper.getMainLooper()).idle()
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == DeviceActivity::class.java.name }
        val child = Robolectric.buildActivity(DeviceActivity::class.java, intent).setup().get()

        // the sub-device's steps from the JD cloud, then searching through the gateway
        val step = child.waitForScreen("ChildStepFragment")
        waitFor("search button") { step.view!!.findViewById<TextView>(R.id.btn_next).text.toString() == child.getString(R.string.button_start_serch) }
        step.view!!.findViewById<View>(R.id.btn_next).performClick()
        child.waitForScreen("ChildConfigFragment")

        // added through the gateway, activated and bound under it, bound into the house
        val childSuccess = child.waitForScreen("BindDeviceSuccessFragment", 30)
        assertTrue(sensor.joined)
        assertEquals(gateway.feedId, jd.cloud.device(sensor.feedId).parentFeedId)
        val boundSensor = cloud.devices.getValue(sensor.feedId)
        assertEquals("SENSOR01", boundSensor["productKey"])
        nameInRoom(childSuccess, "Front door", boundSensor)
    }

    @Test
    fun aWrongPasswordEndsOnTheFailureScreenAfterTheTimeout() {
        // the configurator's timeout runs on a java.util.Timer in wall-clock time: 3 s instead of 60
        BaseApplication.timeoutSeconds = 3
        val activity = connect("wrong-pass")

        // the gateway never joins; after the timeout, the network failure screen
        val fail = activity.waitForScreen("ConnectDeviceFailFragment", 20)
        assertTrue(System.currentTimeMillis() - connectingSince >= 2000)
        assertEquals(activity.getString(R.string.text_connect_error_network), fail.view!!.findViewById<TextView>(R.id.tv_connect).text.toString())
        assertTrue(!gateway.joined)
        assertTrue(jd.cloud.devices.isEmpty())
        assertTrue(cloud.devices.isEmpty())
    }
}
