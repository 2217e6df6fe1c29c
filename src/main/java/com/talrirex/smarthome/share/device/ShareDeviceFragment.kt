/*
 * Lists the devices shared from the current house, and from it the user can open one to manage or
 * start adding a share. initData2 queries ShareDeviceManager with the current house id through a
 * callback. On success the list is refilled on the UI thread, and the share button shows only when
 * nothing is shared. The registered ShareStateListener is told whether any devices exist. A
 * successful ShareDeviceEvent of type 2 triggers the query again.
 */
package com.talrirex.smarthome.share.device

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.raltevio.elink.Callback2
import com.raltevio.elink.type.HouseInfo
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.ShareDeviceManager
import com.talrirex.smarthome.manager.event.ShareDeviceEvent
import com.talrirex.smarthome.share.ShareDeviceActivity
import com.talrirex.smarthome.share.adapter.ShareDeviceAdapter
import com.talrirex.smarthome.widget.VerticalButtonLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareDeviceFragment : BaseFragment(R.layout.fragment_share_device) {

        private val TAG="ShareDeviceFragment"
        private val shareDevices = mutableListOf<HouseInfo>()
        private var adapter: ShareDeviceAdapter? = null
        private var manageFragment: ManageShareDeviceFragment? = null
        /**
         * Set by the host through setListener; while it is null, state changes are not reported.
         */
        private var listener: ShareStateListener? = null

    interface ShareStateListener{
        fun onStateChanged(hasDevices:Boolean);
    }

    /**
     * Nothing is delivered when the fragment has no activity; when it is called from the UI
     * thread, as in onSuccess, runOnUiThread runs the listener straight away.
     */
    private fun notifyStateListener(hasDevices:Boolean){
        activity?.runOnUiThread {
            listener?.onStateChanged(hasDevices)
        }
    }

    fun setListener(listener:ShareStateListener){
        this.listener=listener
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun initView2() {
        requireView().findViewById<VerticalButtonLayout>(R.id.share_button).setOnBtnClickListener(object : VerticalButtonLayout.OnBtnClickListener {
            override fun onButtonClick() {
                (activity as ShareDeviceActivity).pushContentFragment(AddShareFragment())
            }
        })

        //RecyclerView 设置布局管理器、适配器
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        adapter = ShareDeviceAdapter(context!!, shareDevices, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_share_device).setAdapter(adapter)
        requireView().findViewById<RecyclerView>(R.id.recycler_share_device).layoutManager=linearLayoutManager

        adapter?.setListener(object : ShareDeviceAdapter.ShareDeviceClickListener {
            override fun onItemClick(view: View, position: Int) { //开始管理指定设备
                // Stores the chosen device id on the shared manager before pushing the manage
                // screen; each click creates a new ManageShareDeviceFragment.
                val device = shareDevices[position]
                ShareDeviceManager.getInstance().setCurrentDeviceId(device.deviceId)
                manageFragment = ManageShareDeviceFragment()
                (activity as ShareDeviceActivity).pushContentFragment(manageFragment!!)
            }
        })

    }


    override fun initData2() {
        ShareDeviceManager.getInstance().queryShareDevices(HouseManager.instance.getCurrentHouseId(),
            object : Callback2<List<HouseInfo>> {
                override fun onError(errorCode: Int) {
                    // The error can arrive after the fragment has detached, so the toast is shown
                    // only while an activity is still present.
                    if (activity != null) {
                        showToast("获取共享设备失败,errorCode=" + errorCode)
                    }
                }

                override fun onSuccess(data: List<HouseInfo>) {
                    // The result is applied on the UI thread, and it is dropped entirely if the
                    // fragment has no activity by then.
                    activity?.runOnUiThread {
                        shareDevices.clear()
                        shareDevices.addAll(data)
                        adapter?.notifyDataSetChanged()
                        // the fragment's view may already be gone when the result arrives
                        if (view?.findViewById<VerticalButtonLayout>(R.id.share_button) != null) {
                            // An empty result shows the share button and reports false; for
                            // example, one shared device hides the button and reports true.
                            if (shareDevices.isEmpty()) {
                                requireView().findViewById<VerticalButtonLayout>(R.id.share_button).visibility = View.VISIBLE
                                notifyStateListener(false)
                            } else {
                                requireView().findViewById<VerticalButtonLayout>(R.id.share_button).visibility = View.GONE
                                notifyStateListener(true)
                            }
                        }
                    }
                }
            })
    }

    override fun onClick(v: View?) {

    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceShareEvent(event: ShareDeviceEvent) {
        // Only type 2 with errorCode 0 reloads the list; failures and other types are ignored.
        when (event.type) {
            2 -> {
                if (event.errorCode == 0) {
                    initData2()
                }
            }
        }
    }

}
