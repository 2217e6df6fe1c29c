/*
 * Shows the devices other users have shared with this account in a swipeable list, where each one
 * can be accepted or refused. initData2 empties the list and asks ShareDeviceManager to query
 * friend shares. The answer comes back as a ShareDeviceEvent of type 5, and loadDevices then
 * copies the manager's list into devices or shows the empty view. Accept and refuse results come
 * back as types 3 and 7, and on success each starts a fresh query. Only while resumed is the
 * fragment registered with ShareDeviceActivity as a touch listener.
 */
package com.talrirex.smarthome.share.device

import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import com.raltevio.elink.type.DeviceInfo2
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.home.decoration.SpaceItemDecoration
import com.talrirex.smarthome.manager.ShareDeviceManager
import com.talrirex.smarthome.manager.event.ShareDeviceEvent
import com.talrirex.smarthome.share.ShareDeviceActivity
import com.talrirex.smarthome.share.adapter.ReceiveShareAdapter
import com.talrirex.smarthome.share.widget.SlideRecyclerView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReceiveShareFragment : BaseFragment(R.layout.fragment_receive_share),
    ShareDeviceActivity.TouchListener {
    private val TAG = "ReceiveShareFragment"
    /**
     * The adapter is built over this same list, so it is refilled in place, and changes appear
     * only after notifyDataSetChanged.
     */
    private val devices = mutableListOf<DeviceInfo2>()

    private var adapter: ReceiveShareAdapter? = null

    private var decoration: SpaceItemDecoration? = null

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    /**
     * Builds the view's bounds from its top-left corner on screen plus its width and height, and a
     * point on an edge counts as inside: for a view at (0,200) sized 1080x600, y=800 is inside but
     * y=801 is not.
     */
    private fun isPointInView(targetView: View, event: MotionEvent): Boolean {
        val position = IntArray(2)
        targetView.getLocationOnScreen(position)
        val x = position[0]
        val y = position[1]

        return !(event.x < x ||
                event.x > x + targetView.width ||
                event.y < y ||
                event.y > y + targetView.height)
    }

    /**
     * Returns true only when the touch falls outside the device list.
     */
    override fun onTouch(event: MotionEvent): Boolean {
        return !isPointInView(requireView().findViewById(R.id.recycler_receive_share_device), event)
    }

    /**
     * When the manager's list is empty, devices and the adapter are left alone; initData2 has
     * already cleared them before the query.
     */
    fun loadDevices() {
        val list = ShareDeviceManager.getInstance().getShareDeviceList()
        if (list.size <= 0) {
            showEmptyView()
        } else {
            hideEmptyView()
            devices.clear()
            devices.addAll(list)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun initView2() {
        val context = context

        //RecyclerView 设置布局管理器、适配器
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // The context!! throws if the fragment is not attached when the view is built.
        adapter = ReceiveShareAdapter (  ShareDeviceActivity.TYPE_RECEIVE,context!!,devices)
        requireView().findViewById<SlideRecyclerView>(R.id.recycler_receive_share_device).setAdapter(adapter)
        requireView().findViewById<SlideRecyclerView>(R.id.recycler_receive_share_device).layoutManager = linearLayoutManager

        // The divider is added once, so a repeated initView2 does not stack a second decoration on
        // the list.
        if (decoration == null) {
            //RecyclerView item之间的距离line高度
            val horizontal_margin =
                DensityUtil.dpToPx(context, 16F)
            val virtical_space =
                DensityUtil.dpToPx(context, 1F)
            //设备间隔线颜色
            val divider_line = ContextCompat.getDrawable(context, R.drawable.drawable_devicestate_devider)!!
            decoration = SpaceItemDecoration(horizontal_margin, virtical_space, divider_line)
            //RecyclerView item之间的间隔线设置
            requireView().findViewById<SlideRecyclerView>(R.id.recycler_receive_share_device).addItemDecoration(decoration!!)
        }

        adapter?.setListener(object : ReceiveShareAdapter.ReceiveShareActionListener {
            override fun onAgree(view: View, position: Int) {
                // Drops clicks whose position is past the end of devices, for example position 2
                // when only 2 devices are listed.
                if (position > devices.size - 1) {
                    return
                }

                // Closes the open swipe menu first; the list itself is refreshed only after the
                // result event arrives.
                requireView().findViewById<SlideRecyclerView>(R.id.recycler_receive_share_device).closeSlidingView()
                val device = devices[position]
                ShareDeviceManager.getInstance().acceptDeviceShare(device.deviceId)
            }

            override fun onReject(view: View, position: Int) {
                if (position > devices.size - 1) {
                    return
                }

                requireView().findViewById<SlideRecyclerView>(R.id.recycler_receive_share_device).closeSlidingView()
                val device = devices[position]
                // Refusing needs both the device id and the sharer's friendUid from sharedStatus.
                ShareDeviceManager.getInstance().refuseShare(device.deviceId, device.sharedStatus.friendUid)
            }
        })
    }

    /**
     * Clearing before the query keeps old entries off screen until the new result comes back
     * through onDeviceShareEvent.
     */
    override fun initData2() {
        devices.clear()
        adapter?.notifyDataSetChanged()
        ShareDeviceManager.getInstance().queryFriendShareDevices()
    }

    override fun onClick(v: View?) {

    }

    fun showEmptyView() {
        requireView().findViewById<SlideRecyclerView>(R.id.recycler_receive_share_device).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.empty_view).visibility = View.VISIBLE
    }

    fun hideEmptyView() {
        requireView().findViewById<SlideRecyclerView>(R.id.recycler_receive_share_device).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.empty_view).visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceShareEvent(event: ShareDeviceEvent) {
        LogUtil.debug(TAG, "onDeviceShareEvent---$event")
        // Toast texts mark 5 as the fetch of others' shares, 3 as agree and 7 as delete; any other
        // type is ignored.
        when (event.type) {
            5 -> {
                if (event.errorCode == 0) {
                    loadDevices()
                } else {
                    showToast("获取他人共享数据失败,errorCode=" + event.errorCode)
                }
            }

            3 -> {
                if (event.errorCode != 0) {
                    showToast("同意失败,errorCode=" + event.errorCode)
                } else {
                    initData2()
                }
            }

            7 -> {
                if (event.errorCode != 0) {
                    showToast("删除失败,errorCode=" + event.errorCode)
                } else {
                    initData2()
                }
            }
        }
    }

    /**
     * Registration pairs with onResume, so touches reach this fragment only while it is resumed;
     * the cast throws if the host is not ShareDeviceActivity.
     */
    override fun onPause() {
        super.onPause()
        (activity as ShareDeviceActivity).removeTouchListener(this)
    }

    override fun onResume() {
        super.onResume()
        (activity as ShareDeviceActivity).addTouchListener(this)
    }
}
