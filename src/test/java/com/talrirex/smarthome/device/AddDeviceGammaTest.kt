package com.talrirex.smarthome.device

import com.raltevio.stubs.waitFor
import android.Manifest
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jd.smartcloudmobilesdk.JdCloudRule
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.TokenCallback
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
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
import org.robolectric.shadows.ShadowWifiInfo

/**
 * Adding a Wi-Fi device as the gamma app opens it (HomeFragment.openAddDevice starts
 * DeviceActivity.createIntent): the product grid, the product's set-up page, select Wi-Fi, then
 * connecting through the JD configurator against the home-cloud and JD-cloud stand-ins. No device
 * answers the one-step configuration here, so the flow ends on the failure screen after its timeout.
 */
@RunWith(RobolectricTestRunner::class)
class AddDeviceGammaTest {
    @get:Rule
    val jd = JdCloudRule()

    private lateinit var cloud: HomeCloudServer
    private val houseId = "h-home"
    private val jdUuid = "JDPLUG01"
    private var savedTimeout = 0

    @Before
    fun setUp() {
        cloud = HomeCloud.start()
        ElinkSdk.setAppCredentials("app", "key")
        ElinkSdk.registerPackage("dev-1", "com.talrirex.smarthome")
        var token: String? = null
        ElinkSdk.sessionManager.setToken("account-token", object : TokenCallback {
            override fun onSuccess(data: String) { token = data }
            override fun onError(errorCode: Int) { token = "error $errorCode" }
        })
        waitFor("login") { token != null }
        // the account has a JD account bound (its JD token is the one the JD cloud knows)
        cloud.jdTokens[cloud.sessions.values.first()] = JdCloudRule.TOKEN
        cloud.houses[houseId] = mutableMapOf("houseId" to houseId, "houseName" to "Home")
        cloud.rooms["r-living"] = mutableMapOf("houseId" to houseId, "roomId" to "r-living", "roomName" to "Living room", "icon" to "")
        cloud.products.add(mapOf("productKey" to "k-plug", "h5Router" to "jd", "imgUrl" to "", "modelName" to "Plug",
            "manufacturer" to "jd", "productName" to "Smart plug", "productType" to jdUuid, "gatewayKey" to "", "isAg" to "0",
            "categoryKey" to "plug", "categoryName" to "Plugs", "categoryIcon" to ""))
        jd.cloud.addProduct(jdUuid, "Smart plug", 1)
        InitManager.setInitialized(true)
        HouseManager.instance.setCurrentHouseId(houseId)
        RoomManager.instance.loadRooms(houseId)
        waitFor("rooms") { RoomManager.instance.getAllRooms().isNotEmpty() }
        // the phone is on a Wi-Fi network, with location granted for the scan list
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setSSID("HomeNet")
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifiInfo)
        savedTimeout = BaseApplication.timeoutSeconds
        // the configurator's timeout runs on a java.util.Timer in wall-clock time: 3 s instead of 60
        BaseApplication.timeoutSeconds = 3
    }

    @After
    fun tearDown() {
        BaseApplication.timeoutSeconds = savedTimeout
        com.raltevio.elink.mqtt.MqttClientManager.stop()
        HomeCloud.stop()
    }

    @Test
    fun wifiDeviceEndsOnFailureWhenNoDeviceAnswers() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(DeviceActivity::class.java, DeviceActivity.createIntent(app)).setup().get()

        // the product grid, filled from the home cloud
        val grid = activity.waitForScreen("AddDeviceFragment").view!!.findViewById<RecyclerView>(R.id.recyclerview_add_device)
        waitFor("products") { (grid.adapter?.itemCount ?: 0) > 0 }
        tapRow(grid, 0)
        assertEquals("Smart plug", grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.name).text.toString())

        // authorized with the bound JD account, the product's set-up page; Next goes to Wi-Fi
        val addNew = activity.waitForScreen("AddNewDeviceFragment")
        waitFor("config description asked") { jd.cloud.requests.any { it.startsWith("/f/service/getProductConfigDesc") && it.contains(jdUuid) } }
        addNew.view!!.findViewById<View>(R.id.btn_next).performClick()

        // the current network is filled in; a password
        val wifi = activity.waitForScreen("SelectWifiFragment")
        assertEquals("HomeNet", wifi.view!!.findViewById<TextView>(R.id.et_wifi).text.toString())
        wifi.view!!.findViewById<EditText>(R.id.et_wifi_password).setText("secret-pass")
        wifi.view!!.findViewById<View>(R.id.btn_next).performClick()

        // connecting: two steps loading, Next disabled; the JD cloud is asked the product's config type
        val connecting = activity.waitForScreen("ConnectingFragment")
        val connectingSince = System.currentTimeMillis()
        assertEquals(2, connecting.view!!.findViewById<android.widget.LinearLayout>(R.id.ly_state).childCount)
        assertTrue(!connecting.view!!.findViewById<View>(R.id.btn_next).isEnabled)
        waitFor("config type asked") { jd.cloud.requests.any { it.startsWith("/f/service/getProductByProductUuid") && it.contains(jdUuid) } }

        // nothing answers; after the timeout, the network failure screen
        val fail = activity.waitForScreen("ConnectDeviceFailFragment", 20)
        // the configurator's java.util.Timer fired (wall-clock time, so idleFor cannot advance it)
        assertTrue(System.currentTimeMillis() - connectingSince >= 2000)
        assertEquals(app.getString(R.string.text_connect_error_network), fail.view!!.findViewById<TextView>(R.id.tv_connect).text.toString())
        assertTrue(jd.cloud.devices.isEmpty())
        assertTrue(cloud.devices.isEmpty())
    }
}
