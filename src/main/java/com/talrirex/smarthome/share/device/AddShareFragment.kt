/*
 * Lists every device from DeviceManager as a ShareDeviceModel row and lets the user tick the ones
 * to share. initView2 wires the clicks and fills the list through initData2 before it builds
 * AddShareAdapter on that same list. The adapter's click callback keeps each model's isSelected
 * flag and the selectedDevices list in step, then redraws the row. The share button is enabled
 * only while something is selected. Pressing it pushes ShareSelectFriendsFragment, passing the
 * selected devices and the device share type in a bundle.
 */
package com.talrirex.smarthome.share.device

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.share.ShareDeviceActivity
import com.talrirex.smarthome.share.adapter.AddShareAdapter
import com.talrirex.smarthome.share.model.ShareDeviceModel

import kotlinx.android.synthetic.main.fragment_add_share.*

import java.io.Serializable

/**添加共享设备*/
class AddShareFragment : BaseFragment(R.layout.fragment_add_share), View.OnClickListener {
    private val tag = "AddShareFragment"
    /**
     * The same list instance backs the adapter, so initData2 changes it in place and then notifies
     * the adapter.
     */
    private val devices = mutableListOf<ShareDeviceModel>()
    /**
     * A subset of devices in tap order; the contains checks keep it free of duplicates.
     */
    private val selectedDevices = mutableListOf<ShareDeviceModel>()
    private var adapter: AddShareAdapter? = null
    override fun initView2() {
        ab_add_share_device.getLeftArrow()?.setOnClickListener(this)
        LogUtil.debug(tag, "initView()")
        btn_share.setOnClickListener(this)
        // At this point adapter is still null, so initData2's notify is skipped; the adapter is
        // built on the already-filled list.
        initData2()
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        adapter = AddShareAdapter(context!!, devices, false)
        recycler_add_share_device.adapter = adapter
        recycler_add_share_device.layoutManager = manager
        adapter?.setListener(object : AddShareAdapter.AddShareClickListener {
            override fun onShareItemClick(v: View?, position: Int, selected: Boolean) {
                if (selected) {
                    devices[position].isSelected = true
                    val item = devices[position]
                    // The contains check stops a repeated selected callback for the same row from
                    // adding it twice.
                    if (!selectedDevices.contains(item)) {
                        selectedDevices.add(item)
                    }
                } else {
                    devices[position].isSelected = false
                    val item = devices[position]
                    if (selectedDevices.contains(item)) {
                        selectedDevices.remove(item)
                    }
                }
                // Only the tapped row is redrawn to show its new isSelected state.
                adapter?.notifyItemChanged(position)

                updateShareButton()

            }

        })
    }

    /**
     * isEnabled is written only when it has to change: the first selection enables the button, and
     * removing the last one disables it.
     */
    fun updateShareButton() {
        val isEnable = btn_share.isEnabled
        if (selectedDevices.size > 0 && !isEnable) {
            btn_share.isEnabled = true
        }
        if (selectedDevices.size <= 0 && isEnable) {
            btn_share.isEnabled = false
        }
    }

    override fun initData2() {
        devices.clear()
        val list = DeviceManager.instance.getFullDeviceList(true)
        // If the manager returns null, devices stays empty after the clear.
        list?.let {
            it.forEach {
                // Each device is wrapped in a new ShareDeviceModel built from its toJson2()
                // output.
                devices.add(ShareDeviceModel(it.toJson2(), false))
            }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        if (v == ab_add_share_device.getLeftArrow()) {
            (activity as BaseActivity).onBackPressed()
        } else if (v == btn_share) {
            LogUtil.debug(tag, "selectData:$selectedDevices")
            // Pressing the button does nothing when nothing is selected.
            if (selectedDevices.size > 0) {
                val fragment = ShareSelectFriendsFragment()
                val bundle = Bundle()
                // The cast works because mutableListOf creates an ArrayList, which is
                // Serializable.
                bundle.putSerializable("devices", selectedDevices as Serializable)
                // The next fragment gets the device share type constant from ShareDeviceActivity
                // alongside the devices.
                bundle.putInt("shareType", ShareDeviceActivity.deviceShareType)
                fragment.arguments = bundle
                (activity as ShareDeviceActivity).pushContentFragment(fragment)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
