/*
 * Each test starts a fresh HomeCloudServer and sets app credentials and a package in setUp.
 * tearDown stops the MQTT client and then the cloud. boundLafuDevice logs in, adds a house, binds
 * "curtain-1" as LAFU and reads the house's device list back. Tests therefore act on the Device
 * the SDK built from the cloud's list, not on one made by hand. One test checks that a successful
 * delete empties the cloud's device map. The other deletes the cloud's entry first and expects
 * delete's error callback.
 */
package com.raltevio.elink

import com.raltevio.stubs.waitFor
import android.os.Looper
import com.raltevio.elink.impl.delete
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.House
import com.raltevio.elink.type.ProductManufacturer
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Unbinding a home-cloud (lafu) device as the app does it (Device.delete from the house's device
 * list): the cloud's answer reaches the caller through UnbindCallback.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceUnbindTest {
    /**
     * Kept so tests can read and change the server's device map directly, outside the SDK.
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

    private fun boundLafuDevice(): Device {
        // Error codes are folded into the same string, so waitFor ends on failure too instead of
        // timing out, and the assertion shows the code.
        val token = object : TokenCallback { var v: String? = null; override fun onSuccess(data: String) { v = data }; override fun onError(errorCode: Int) { v = "error $errorCode" } }
        ElinkSdk.sessionManager.setToken("account-token", token)
        waitFor("login") { token.v != null }
        val house = object : IdCallback { var v: String? = null; override fun onSuccess(data: String) { v = data }; override fun onError(errorCode: Int) { v = "error $errorCode" } }
        ElinkSdk.houseManager.queryItem(House().apply { houseName = "Home" }, house)
        waitFor("house add") { house.v != null }
        var bound: String? = null
        ElinkSdk.deviceService.connectDevice(house.v!!, "curtain-1", ProductManufacturer.LAFU, { bound = it }, { bound = "error ${it.errorCode}" })
        waitFor("bind") { bound != null }
        assertEquals("curtain-1", bound)
        val devices = object : DeviceListCallback { var v: List<Device>? = null; override fun onSuccess(data: List<Device>) { v = data }; override fun onError(errorCode: Int) {} }
        ElinkSdk.deviceService.fetchDeviceList(house.v!!, devices)
        waitFor("devices") { devices.v != null }
        // single() fails the test if the house holds no device or more than one after binding.
        return devices.v!!.single()
    }

    @Test
    fun unbindLafuDeviceRemovesItFromTheCloud() {
        val device = boundLafuDevice()
        // The device read back must keep the LAFU maker given at bind time, since delete is called
        // on this object.
        assertEquals(ProductManufacturer.LAFU, device.productManufacturer)
        var out: String? = null
        device.delete({ out = it }, { out = "error ${it.errorCode}" })
        waitFor("unbind") { out != null }
        assertEquals("curtain-1", out)
        assertFalse(cloud.devices.containsKey("curtain-1"))
    }

    @Test
    fun unbindOfADeviceTheCloudNoLongerHoldsReportsItsError() {
        val device = boundLafuDevice()
        // The device is dropped from the cloud behind the SDK's back, so the delete reaches a
        // cloud that no longer holds it.
        cloud.devices.remove("curtain-1")
        var out: String? = null
        device.delete({ out = it }, { out = "error ${it.errorCode}" })
        waitFor("unbind") { out != null }
        // Only the error path counts here: the failure callback must carry code 1002, and a
        // success string would fail this assertion.
        assertEquals("error 1002", out)
    }
}
