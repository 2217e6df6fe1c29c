/*
 * Shows the current house's shared scenes in a vertical list, opens a management screen for the
 * tapped one, and has a button that pushes the screen for adding a shared scene. initView2 builds
 * the adapter over the scenes list, and initData2 later refills that list and the parallel devices
 * list from the query before refreshing the adapter. A tap reads devices at the row position, so
 * both lists have to be rebuilt together and in the same order.
 */
package com.talrirex.smarthome.share.scene

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.raltevio.elink.Callback2
import com.raltevio.elink.type.HouseInfo
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.ShareDeviceManager
import com.talrirex.smarthome.share.ShareDeviceActivity
import com.talrirex.smarthome.share.adapter.ShareDeviceAdapter
import com.talrirex.smarthome.share.model.ShareDeviceModel
import com.talrirex.smarthome.widget.VerticalButtonLayout
import java.io.Serializable

class ShareSceneFragment : BaseFragment(R.layout.fragment_share_device) {

    private var adapter: ShareDeviceAdapter? = null
    /**
     * One ShareDeviceModel per scene, built in onSuccess in the order of scenes; the item listener
     * indexes it by adapter position.
     */
    private var devices: MutableList<ShareDeviceModel> = mutableListOf()
    /** The shared scenes as the adapter shows them; devices holds the same scenes as handles. */
    private val scenes = mutableListOf<HouseInfo>()
    /**
     * Holds the most recently pushed manage screen; each tap replaces it.
     */
    private var manageFragment: ManageShareSceneFragment? = null

    override fun initView2() {
        view!!.findViewById<VerticalButtonLayout>(R.id.share_button).setOnBtnClickListener(object : VerticalButtonLayout.OnBtnClickListener {
            override fun onButtonClick() {
                //新增共享设备fragment
                (activity as ShareDeviceActivity).pushContentFragment(AddShareSceneFragment())
            }
        })

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        // The adapter shows scenes; devices holds the handle of each, at the same position.
        adapter = ShareDeviceAdapter(context!!, scenes, true)
        view!!.findViewById<RecyclerView>(R.id.recycler_share_device)
                .setAdapter(adapter)
        view!!.findViewById<RecyclerView>(R.id.recycler_share_device)
                .setLayoutManager(layoutManager)
        adapter?.setListener(object : ShareDeviceAdapter.ShareDeviceClickListener {
            override fun onItemClick(view: View, position: Int) {
                //进入共享设备界面
                val device = devices[position]

                manageFragment = ManageShareSceneFragment()
                val bundle = Bundle()
                // The model is passed by serialization under the key "data"; the cast throws
                // ClassCastException if ShareDeviceModel is not Serializable.
                bundle.putSerializable("data", device as Serializable)
                manageFragment?.arguments = bundle
                (activity as ShareDeviceActivity).pushContentFragment(manageFragment!!)
            }
        })
    }

    override fun initData2() {
        // The current house's scenes that this account shares.
        ShareDeviceManager.getInstance().queryShareScenes(HouseManager.instance.getCurrentHouseId(),
            object : Callback2<List<HouseInfo>> {
                // The toast is shown only while the fragment is attached to an activity.
                override fun onError(errorCode: Int) {
                    if (activity != null) {
                        showToast("获取共享场景失败,errorCode=" + errorCode)
                    }
                }

                override fun onSuccess(data: List<HouseInfo>) {
                    // Runs on the UI thread because the adapter's backing list changes here; if
                    // the fragment is detached, activity is null and the result is dropped.
                    activity?.runOnUiThread {
                        scenes.clear()
                        scenes.addAll(data)
                        devices.clear()
                        data.forEach { scene ->
                            devices.add(ShareDeviceModel.ofScene(scene.deviceId, scene.deviceAliasName, scene.deviceIcon))
                        }
                        adapter?.notifyDataSetChanged()
                    }
                }
            })
    }

    override fun onClick(v: View?) {

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
