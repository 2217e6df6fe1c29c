/*
 * Shows the friends that the current device is shared with, and lets the user remove a share or
 * open AddShareFragment to add more. initData2 takes the current device id from
 * ShareDeviceManager, loads that device's HouseInfo and copies its sharedStatus entries into
 * friends, which backs ShareFriendsAdapter. A click on a friend item asks ShareDeviceManager to
 * delete the share for that friend and device. The result comes back as a ShareDeviceEvent on the
 * main thread; a zero errorCode reloads the list, and any other code shows a toast.
 */
package com.talrirex.smarthome.share.device

import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.raltevio.elink.type.HouseInfo
import com.raltevio.elink.type.SharedStatus
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.home.decoration.SpaceItemDecoration
import com.talrirex.smarthome.manager.ShareDeviceManager
import com.talrirex.smarthome.manager.event.ShareDeviceEvent
import com.talrirex.smarthome.share.ShareDeviceActivity
import com.talrirex.smarthome.share.adapter.ShareFriendsAdapter
import com.talrirex.smarthome.widget.VerticalButtonLayout

import kotlinx.android.synthetic.main.fragment_manage_share_device.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**管理共享设备*/
class ManageShareDeviceFragment : BaseFragment(R.layout.fragment_manage_share_device), View.OnClickListener {
    private val tag = "ManageShareDeviceFragment"
    /**
     * Stays null until initData2 finds a current device id.
     */
    private var sharedDevice: HouseInfo? = null
    private var adapter: ShareFriendsAdapter? = null
    private val friends = mutableListOf<SharedStatus>()
    private var spaceDecoration: SpaceItemDecoration? = null
    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun initView2() {
        ab_manager_share_device.getLeftArrow()?.setOnClickListener(this)
        // Both this cast and the one in the share flow require the host activity to be a
        // ShareDeviceActivity.
        manager_share_button.setOnBtnClickListener(object : VerticalButtonLayout.OnBtnClickListener {
            override fun onButtonClick() {
                val fragment = AddShareFragment()
                (activity as ShareDeviceActivity).pushContentFragment(fragment)
            }
        })
        // As in AddShareFragment, the data is loaded before the adapter exists, and the adapter is
        // then built on the filled friends list.
        initData2()
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        adapter = ShareFriendsAdapter(context!!, friends)
        recycler_share_friends.adapter = adapter
        recycler_share_friends.layoutManager = manager
        // The null check keeps a second initView2 on the same instance from stacking another
        // divider decoration; 16 dp and 1 dp are converted to pixels first.
        if (spaceDecoration == null) {
            val space = DensityUtil.dpToPx(context, 16f)
            spaceDecoration = SpaceItemDecoration(space,
                    DensityUtil.dpToPx(context, 1f),
                    ContextCompat.getDrawable(context!!, R.drawable.drawable_devicestate_devider)!!)
            recycler_share_friends.addItemDecoration(spaceDecoration!!)
        }
        adapter?.setListener(object : ShareFriendsAdapter.ShareFriendClickListener {
            override fun onItemClick(v: View, position: Int) {
                // The open swiped row is closed before the request; the list changes only after a
                // successful event reloads it.
                recycler_share_friends.closeSlidingView()
                val item = friends[position]
                // Needs sharedDevice to be set, meaning initData2 found a current device.
                ShareDeviceManager.getInstance().deleteShareDevice(item.friendUid, sharedDevice!!.deviceId)
            }
        });
    }

    override fun initData2() {
        val deviceId = ShareDeviceManager.getInstance().getCurrentDeviceId()
        // With no current device id, the label and the list keep whatever they showed before.
        if (deviceId != null) {
            sharedDevice = ShareDeviceManager.getInstance().getDevice(deviceId);
            tv_share_device_name.text = "${sharedDevice?.deviceAliasName} 共享给好友："
            friends.clear()
            LogUtil.debug(tag, "sharedStatus=" + sharedDevice?.sharedStatus)
            // A null sharedStatus leaves friends empty after the clear.
            sharedDevice?.sharedStatus?.let {
                friends.addAll(it)
            }
            adapter?.notifyDataSetChanged()

        }
    }

    override fun onClick(v: View?) {
        if (v == ab_manager_share_device.getLeftArrow()) {
            (activity as BaseActivity).onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * MAIN delivery lets the toast and initData2's view updates run safely on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceShareEvent(event: ShareDeviceEvent) {
        LogUtil.debug(tag, "onDeviceShareEvent---" + event)
        // Only events with type 2 are acted on; all others are just logged.
        if (event.type == 2) {
            // A non-zero code shows a toast with that code and leaves the list unchanged; zero
            // reloads the list from the manager's current sharedStatus.
            if (event.errorCode != 0) {
                showToast("取消共享失败,errorCode:${event.errorCode}")
            } else {
                initData2()
            }
        }
    }

}
