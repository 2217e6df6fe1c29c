/*
 * Lets the user choose which devices belong to one room, and rename that room. onCreate looks up
 * the room from the "data" argument. initView2 then splits every known device into this room's
 * devices, shown ticked at the top, and all others, shown unticked below. Ticking or unticking an
 * item sends an add or remove request through RoomManager; a device already in another room first
 * needs confirmation. A matching ShareEvent rebuilds the list after 500 ms through the handler,
 * whose pending callbacks are cleared when the view is destroyed.
 */
package com.talrirex.smarthome.myhome.fragment

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.raltevio.elink.MessageCallback
import com.raltevio.elink.type.Device2
import com.raltevio.elink.type.Room
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.RoomManager
import com.talrirex.smarthome.manager.event.ShareEvent
import com.talrirex.smarthome.myhome.MyHomeActivity
import com.talrirex.smarthome.widget.IconItemDeviceItem
import com.talrirex.smarthome.widget.dialog.AlertDialog
import com.talrirex.smarthome.widget.dialog.InputDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 管理房间
 */
class ManageRoomFragment : BaseFragment(R.layout.fragment_manager_room), View.OnClickListener {
    /**
     * Set only in onCreate, and stays null when there is no "data" argument or no room matches;
     * the list building and every request dereference it with !!, so it must be found before
     * initView2 runs.
     */
    private var room: Room? = null
    /**
     * Replaced with a fresh copy of DeviceManager's devices on every initView2, including each
     * delayed refresh.
     */
    lateinit var allDevices: ArrayList<Device2>

    private val TAG = "ManageRoomFragment"
    /**
     * Used only for the delayed refresh in onRoomEvent.
     */
    private val handler = Handler()

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //当前房间
        val roomId = arguments?.getString("data")
        if (roomId != null) {
            room = RoomManager.instance.findRoom(roomId)
        }
    }

    override fun initView2() {
        LogUtil.debug(TAG, "==initView==")
        //返回键
        requireView().findViewById<CustomizedActionBar>(R.id.ab_manager_room).getLeftArrow()?.setOnClickListener(this)
        //房间名称
        requireView().findViewById<TextView>(R.id.tv_room_name).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_room_name).text = room?.roomName
        //房间设备

        allDevices = ArrayList()
        allDevices.clear()
        allDevices.addAll(DeviceManager.instance.getDevices())

        // initView2 runs again on each refresh, so both containers are emptied first or every
        // device would be appended a second time.
        requireView().findViewById<LinearLayout>(R.id.ll_devices_self).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.ll_devices_other).removeAllViews()

        // With this room's id "r1": a device with roomId "r1" goes on top, ticked, with hasRoom
        // true; one with a null or empty roomId goes below, unticked, with hasRoom false; one with
        // "r2" goes below, unticked, with hasRoom true.
        for (device2 in allDevices) {
            if (device2.roomId == room!!.roomId) {
                //device2属于房间 显示在上面
                requireView().findViewById<LinearLayout>(R.id.ll_devices_self).addView(createDeviceItemView(device2, true, true))
            } else if( TextUtils.isEmpty(device2.roomId)) {
                //device2不属于房间
                requireView().findViewById<LinearLayout>(R.id.ll_devices_other).addView(createDeviceItemView(device2, false, false))
            } else {
                //device2属于其他房间
                requireView().findViewById<LinearLayout>(R.id.ll_devices_other).addView(createDeviceItemView(device2, false, true))
            }
        }
    }

    /**
     * The listener picks the action from the new state. Unticking removes the device from this
     * room. Ticking with hasRoom asks for confirmation before moving it. Ticking without a room
     * adds it directly. hasRoom is fixed when the item is built, so until a refresh, re-ticking a
     * device just removed from this room still asks for confirmation.
     */
    fun createDeviceItemView(device2: Device2, selected: Boolean, hasRoom: Boolean): View {
        val item = IconItemDeviceItem(requireContext())
        item.setItemTitle(device2.name)
        item.setItemIcon(device2.icon)
        item.setIsHasRoom(hasRoom)
        item.setSelect(selected)
        item.setListener(object : IconItemDeviceItem.OnCheckedListener {
            override fun onChecked(checked: Boolean) {
                if (!checked) {
                    removeDeviceFromRoom(device2.id)
                } else if (hasRoom && checked) {
                    showMoveRoomDialog(item,device2)
                } else {
                    //凡是没有room直接添加
                    addDeviceToRoom(device2.id)
                }
            }
        })
        return item
    }

    /**
     * Cancel unticks the item again so its box matches the unchanged membership; confirm sends the
     * add and leaves the box ticked.
     */
    private fun showMoveRoomDialog(item : IconItemDeviceItem,device2: Device2) {
        val alert = AlertDialog()
        //传递给弹窗参数
        val bundle = Bundle()
        bundle.putString("title",resources.getString(R.string.text_warnning_move_room))
        bundle.putString("leftButton",resources.getString(R.string.text_cancel))
        bundle.putString("rightButton",resources.getString(R.string.text_ok))
        alert.arguments = bundle
        //显示弹窗
        alert.show(fragmentManager,"alert")
        //监听弹窗点击
        alert.setListener(object : AlertDialog.OnDialogButtonClickListener {
            override fun onRightClick() {
                addDeviceToRoom(device2.id)
                alert.dismiss()
            }
            override fun onLeftClick() {
                alert.dismiss()
                item.setSelect(false)
            }
        })
    }

    /**
     * Only failure is reported here; success changes nothing on screen until onRoomEvent rebuilds
     * the list.
     */
    fun addDeviceToRoom(deviceId: String) {
        RoomManager.instance.addDevicesToRoom(room!!.roomId, mutableListOf(deviceId), object : MessageCallback {
            override fun onError(errorCode: Int) {
                showToast("添加失败:$errorCode")
            }
            override fun onSuccess(data: String) {
            }
        })
    }

    /**
     * A failed removal is only logged, and the item stays unticked although the device is still in
     * the room.
     */
    fun removeDeviceFromRoom(deviceId: String) {
        RoomManager.instance.removeDevicesFromRoom(room!!.roomId, mutableListOf(deviceId), object : MessageCallback {
            override fun onError(errorCode: Int) {
                LogUtil.debug(TAG,"移除失败:$errorCode")
            }
            override fun onSuccess(data: String) {
            }
        })
    }

    override fun initData2() {
    }

    /**
     * Matches the clicked view against the views looked up now, so only the action bar's left
     * arrow and the room-name label have handlers.
     */
    override fun onClick(v: View?) {
        when(v) {
            requireView().findViewById<CustomizedActionBar>(R.id.ab_manager_room).getLeftArrow() -> {
                (activity as MyHomeActivity).onBackPressed()
            }
            requireView().findViewById<TextView>(R.id.tv_room_name) -> {
                showRenameDialog()
            }
        }
    }

    private fun showRenameDialog() {
        val input = InputDialog()
        //传递给弹窗参数
        val bundle = Bundle()
        bundle.putString("title",resources.getString(R.string.text_edit_home_name))
        bundle.putString("content",requireView().findViewById<TextView>(R.id.tv_room_name).text.toString())
        bundle.putString("leftButton",resources.getString(R.string.text_cancel))
        bundle.putString("rightButton",resources.getString(R.string.text_save))
        input.arguments = bundle
        //显示弹窗
        input.show(fragmentManager,"input")
        //监听弹窗点击
        input.setOnInputConfirmListener(object : InputDialog.OnInputConfirmListener {
            // An empty or unchanged name shows a toast and keeps the dialog open; only a
            // successful rename closes it.
            override fun onInputConfirm(s: String?) {
                if (TextUtils.isEmpty(s)) {
                    showToast("请输入房间名称")
                    return
                }
                if (room!!.roomName == s) {
                    showToast("请设置新名字")
                    return
                }
                // The new name is set on the room object before the request, and onError puts the
                // old name back.
                val oldName = room!!.roomName
                room!!.roomName = s.toString()
                if (TextUtils.isEmpty(room!!.roomName)) {
                    showToast("请输入房间名称")
                    return
                }
                // Renaming sends the existing room, same id and new name, through renameRoom.
                RoomManager.instance.renameRoom(room!!, object : MessageCallback {
                    override fun onError(errorCode: Int) {
                        room!!.roomName = oldName
                        showToast("房间名称修改失败:$errorCode")
                    }
                    override fun onSuccess(data: String) {
                        showToast("房间名称修改成功")
                        // The room object already holds the new name, so only the label needs
                        // updating.
                        requireView().findViewById<TextView>(R.id.tv_room_name).text = s.toString()
                        input.dismiss()
                    }
                })
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // a refresh still due would find no view
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Refreshes only for events with type 3 and errorCode 0 whose deviceId field equals this
     * room's id. The 500 ms delay comes before the rebuild.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomEvent(event: ShareEvent) {
        if (event.type == 3) {
            if (event.errorCode == 0) {
                //成功后刷新
                if(event.deviceId == room!!.roomId) {
                    //延迟刷新
                    handler.postDelayed(Runnable {
                        initView2()
                    }, 500)
                }
            }
        }
    }
}
