package com.talrirex.jdsdk.device

import com.raltevio.stubs.waitFor
import android.os.Looper
import com.jd.smartcloudmobilesdk.JdCloudRule
import com.raltevio.elink.Callback2
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.TokenCallback
import com.raltevio.elink.manager.DeviceConfigDesc as ElinkConfigDesc
import com.raltevio.elink.manager.filterByCategoryKey
import com.raltevio.elink.manager.getConfigDescription
import com.raltevio.elink.type.ProductManufacturer
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The set-up description the add-device screens show before configuring a JD product: the
 * product's one-step instructions, and a gateway sub-device's manual. The user's JD account is
 * bound at the home cloud, which hands its token to the JD SDK.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceConfigDescTest {
    @get:Rule
    val jd = JdCloudRule()

    private lateinit var cloud: HomeCloudServer

    @Before
    fun setUp() {
        cloud = HomeCloud.start()
        ElinkSdk.setAppCredentials("app", "key")
        ElinkSdk.registerPackage("dev-1", "com.talrirex.smarthome")
        // Either callback sets v, so the wait below ends on success or failure; an error text then
        // fails the sessions lookup.
        val token = object : TokenCallback { var v: String? = null; override fun onSuccess(data: String) { v = data }; override fun onError(errorCode: Int) { v = "error $errorCode" } }
        ElinkSdk.sessionManager.setToken("account-token", token)
        waitFor("login") { token.v != null }
        cloud.jdTokens[cloud.sessions.getValue(token.v!!)] = JdCloudRule.TOKEN
    }

    @After
    fun tearDown() {
        com.raltevio.elink.mqtt.MqttClientManager.stop()
        HomeCloud.stop()
    }

    @Test
    fun wifiProductShowsItsOneStepInstructions() {
        jd.cloud.addProduct("PLUG01", "Smart Plug", 1)
        cloud.products.add(mapOf("productKey" to "PLUG01", "h5Router" to "plug", "imgUrl" to "", "modelName" to "P1", "manufacturer" to "jd",
            "productName" to "Smart Plug", "productType" to "plug", "gatewayKey" to "", "isAg" to "1",
            "categoryKey" to "plug", "categoryName" to "Plugs", "categoryIcon" to ""))
        // runBlocking lets the test thread wait for the catalogue call.
        val catalogue = kotlinx.coroutines.runBlocking { ElinkSdk.productApi.getDeviceType(3) }
        // single() fails the test unless exactly one JD product falls under the plug category.
        val product = catalogue.filterByCategoryKey("plug").getValue(ProductManufacturer.JD).single()

        var desc: ElinkConfigDesc? = null
        var error: Int? = null
        product.getConfigDescription({ desc = it }) { error = it.errorCode }
        waitFor("description") { desc != null || error != null }
        assertEquals(null, error)
        assertEquals("Power on Smart Plug and hold its button until the light blinks.", desc!!.desc)
    }

    @Test
    fun gatewaySubDeviceShowsItsManualAndAnUnsupportedOneFails() {
        // GW01 lists SENSOR01 as a sub-product but not LAMP01, which is what separates the two
        // queries below.
        jd.cloud.addProduct("GW01", "Home Gateway", 1).subProducts.add("SENSOR01")
        jd.cloud.addProduct("SENSOR01", "Door Sensor", 0)
        jd.cloud.addProduct("LAMP01", "Lamp", 1)

        var desc: DeviceConfigDesc? = null
        var error: Int? = null
        val callback = object : Callback2<DeviceConfigDesc> {
            override fun onSuccess(data: DeviceConfigDesc) { desc = data }
            override fun onError(errorCode: Int) { error = errorCode }
        }
        DeviceConfigurator.queryGatewaySubDevice("GW01", "SENSOR01", callback)
        waitFor("manual") { desc != null || error != null }
        assertEquals(null, error)
        assertEquals("Press the pairing button of Door Sensor.\nKeep it near the gateway.", desc!!.desc)

        // error is still null after the first query, so the wait ends on whichever callback the
        // second query fires.
        desc = null
        DeviceConfigurator.queryGatewaySubDevice("GW01", "LAMP01", callback)
        waitFor("unsupported") { desc != null || error != null }
        // The unsupported sub-device is expected to come back through onError with -701 instead of
        // a manual.
        assertEquals(-701, error)
    }
}
