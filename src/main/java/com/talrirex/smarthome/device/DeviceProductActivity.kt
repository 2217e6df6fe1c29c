/*
 * Shows the product type list in a content fragment, then refreshes the room list and marks the
 * current house as selected. createIntent stores the Wi-Fi device page key, and onCreate reads it
 * into currentPage without branching on it.
 */
package com.talrirex.smarthome.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.device.adddevice.ProductTypeList
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.RoomManager

class DeviceProductActivity : BaseActivity() {

    companion object {
        private var currentPage: String = ""
        var keyPage: String = "bundle_key_page"
        var wifiDevicePage: String = "wifi_device"
        private const val gatewayChildPage = "gateway_child"
        private const val keyGatewayId = "gateway_id"
        private const val keyChildUuid = "child_uuid"
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, DeviceProductActivity::class.java)
            intent.putExtra(keyPage, wifiDevicePage)
            return intent
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws when the Intent lacks the page extra, so start this activity through
        // createIntent.
        currentPage = intent.getStringExtra(keyPage)!!
        pushContentFragment(ProductTypeList())
        RoomManager.instance.showAllRooms()
        HouseManager.instance.setSelectedHouseIdValue(HouseManager.instance.getCurrentHouseId())
    }

}
