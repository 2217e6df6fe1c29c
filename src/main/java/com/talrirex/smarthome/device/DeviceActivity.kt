/*
 * Hosts one of two device-setup screens, chosen by a page key in the launching Intent.
 * createIntent asks for the Wi-Fi device page, which shows AddDeviceFragment.
 * createGatewayChildIntent asks for the gateway child page and also carries a gateway id and a
 * child uuid. For that page, onCreate looks up the gateway in DeviceManager: a JD gateway gets
 * ChildStepFragment, and any other gets AllChoseGateway after the matching product detail is
 * stored in DeviceManager.
 */
package com.talrirex.smarthome.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.raltevio.elink.type.ProductDetail
import com.raltevio.elink.type.ProductManufacturer
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.device.adddevice.AddDeviceFragment
import com.talrirex.smarthome.device.deviceall.all_gateway_child.AllChoseGateway
import com.talrirex.smarthome.device.deviceall.jd_gateway.ChildStepFragment
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.RoomManager

class DeviceActivity : BaseActivity() {

    companion object {
        /**
         * Shared state on the companion, overwritten by each onCreate.
         */
        var currentPage: String = ""
        var keyPage: String = "bundle_key_page"
        var wifiDevicePage: String = "wifi_device"
        var gatewayChildPage: String = "gateway_child"
        var keyGatewayId: String = "gateway_id"
        var keyChildUuid: String = "child_uuid"

        fun createIntent(context: Context): Intent {
            val intent = Intent(context, DeviceActivity::class.java)
            intent.putExtra(keyPage, wifiDevicePage)
            return intent
        }

        fun createGatewayChildIntent(
            context: Context,
            gatewayDid: String,
            uuid: String,
        ): Intent {
            val intent = Intent(context, DeviceActivity::class.java)
            intent.putExtra(keyPage, gatewayChildPage)
            intent.putExtra(keyGatewayId, gatewayDid)
            intent.putExtra(keyChildUuid, uuid)
            // This flag lets the Intent be started from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws when the page extra is missing. An unknown page pushes no fragment but
        // still runs the room and house calls at the end.
        currentPage = intent.getStringExtra(keyPage)!!
        if (currentPage == wifiDevicePage) {
            pushContentFragment(AddDeviceFragment())
        } else if (currentPage == gatewayChildPage) {
            val deviceUUID = intent.getStringExtra(keyGatewayId)
            val uuid = intent.getStringExtra(keyChildUuid)
            val wifi = DeviceManager.instance
            // If no gateway is found, no fragment is pushed.
            wifi.findFullDevice(deviceUUID!!)?.let {
                if (it.toDeviceModel().manufacturer == ProductManufacturer.JD) {
                    pushContentFragment(ChildStepFragment.newInstance(deviceUUID, uuid!!))
                } else {

                    val houseProductList = DeviceManager.instance.getHouseInfo()
                    var productModel: ProductDetail? = null;
                    // The last product whose uuid matches the child uuid wins
                    for (item: ProductDetail in houseProductList) {
                        if (item.productKey == uuid) {
                            productModel = item
                        }
                    }
                    // Without a match no product detail is set, and AllChoseGateway is still
                    // shown.
                    if (productModel != null) {
                        val gatewayDevice = DeviceManager.instance
                        gatewayDevice.setProductDetail(productModel)
                    }
                    pushContentFragment(AllChoseGateway())
                }
            }
        }
        // This runs for every page, after the fragment choice.
        RoomManager.instance.showAllRooms()
        HouseManager.instance.setSelectedHouseIdValue(HouseManager.instance.getCurrentHouseId())
    }

}
