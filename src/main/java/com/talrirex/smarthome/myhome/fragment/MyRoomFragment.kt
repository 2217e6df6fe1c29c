/*
 * Shows the current house's rooms in a list and lets the user open, delete or add a room, or, in
 * device-binding mode, pick one. initView2 copies RoomManager's rooms into the rooms list and
 * passes that same list to RoomManageAdapter. Deletions therefore remove from rooms and notify the
 * adapter at the same index. ShareEvent on the event bus carries results both ways: a picked room
 * is posted as type 5, and incoming events either rebuild the view or ask RoomManager to refresh.
 */
package com.talrirex.smarthome.myhome.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.raltevio.elink.MessageCallback
import com.raltevio.elink.type.Room
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.home.decoration.SpaceItemDecoration
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.RoomManager
import com.talrirex.smarthome.manager.event.ShareEvent
import com.talrirex.smarthome.myhome.MyHomeActivity
import com.talrirex.smarthome.myhome.adapter.RoomManageAdapter
import com.talrirex.smarthome.widget.dialog.AlertDialog
import kotlinx.android.synthetic.main.fragment_my_room.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyRoomFragment : BaseFragment(R.layout.fragment_my_room) {

    companion object {
        private const val KEY_FROM = "flag_from"
        private const val KEY_HOUSE = "house"
        private const val KEY_BIND_DEVICE= "bind_device"

        /**
         * Stores from under KEY_FROM; passing getKeyBindDevice() is what puts the new fragment
         * into binding mode in onCreate.
         */
        fun newInstance(from:String):BaseFragment{
            val bundle = Bundle().apply {
                putString(getKeyFrom(),from)
            }
            return MyRoomFragment().apply {
                arguments = bundle
            }
        }

        fun getKeyFrom() = KEY_FROM
        fun getKeyHouse() = KEY_HOUSE
        fun getKeyBindDevice() = KEY_BIND_DEVICE
    }


    private val TAG = "MyRoomFragment"
    private var fromBindDevice = false
    /**
     * Backing list handed to the adapter; every removal here is paired with notifyItemRemoved at
     * the same index.
     */
    private val rooms = mutableListOf<Room>()
    private var spaceItemDecoration:SpaceItemDecoration? = null
    private lateinit var roomAdapter: RoomManageAdapter

    /**
     * Registers the fragment on the event bus so onSceneEvent receives ShareEvents.
     */
    override fun isEventBusEnabled() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs an arguments bundle, or the !! throws. Only the exact string KEY_BIND_DEVICE
        // enables binding mode; a missing key yields "" and leaves it false.
        fromBindDevice = arguments?.getString(KEY_FROM,"")!! == KEY_BIND_DEVICE
    }

    /**
     * Also rerun from onSceneEvent, so it first clears rooms instead of appending duplicates. It
     * rebuilds the layout manager and the adapter on each call.
     */
    override fun initView2(){
        ab_my_room.getLeftArrow()?.setOnClickListener(this)
        ab_my_room.getRightMenuView()?.visibility = View.VISIBLE
        ab_my_room.getRightMenuView()?.setOnClickListener(this)
        rooms.clear()
        rooms.addAll(RoomManager.instance.getCurrentRooms())
        if(rooms.size <= 0) {
            showEmptyState()
        } else showRoomList()

        recyclerview_my_room.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // The null check adds the divider decoration only once, even when initView2 runs again.
        if(spaceItemDecoration == null) {
            val x = DensityUtil.dpToPx(context, 16f)
            val y = DensityUtil.dpToPx(context, 1f)
            val drawable = ContextCompat.getDrawable(context!!, R.drawable.drawable_devicestate_devider)
            spaceItemDecoration = SpaceItemDecoration(x, y, drawable!!)
            recyclerview_my_room.addItemDecoration(spaceItemDecoration!!)
        }

        // A fresh adapter and listener replace any earlier ones on every initView2 call.
        roomAdapter = RoomManageAdapter(context!!,rooms)
        recyclerview_my_room.adapter = roomAdapter
        roomAdapter.setOnRoomActionListener(object :RoomManageAdapter.OnRoomActionListener{
            override fun onItemClick(view: View, position: Int) {
                val room = rooms[position]
                if(fromBindDevice) {
                    // Picking a room for device binding: hand the choice back over the event bus
                    popBackStack()
                    // ShareEvent fields are reused for a room: roomId travels in deviceId and
                    // roomName in userId. Receivers of type 5 must read them with that mapping.
                    val shareEvent = ShareEvent().apply {
                        type = 5
                        errorCode = 0
                        houseId = room.houseId
                        deviceId = room.roomId
                        userId = room.roomName
                    }
                    EventBus.getDefault().post(shareEvent)
                }else{
                    // Outside binding mode, the room id goes to ManageRoomFragment under the key
                    // "data". The cast requires the host to be MyHomeActivity.
                    val bundle = Bundle().apply {
                        putString("data",room.roomId)
                    }

                    val fragment = ManageRoomFragment().apply {
                        arguments = bundle
                    }
                    (activity as MyHomeActivity).pushContentFragment(fragment)
                }
            }

            override fun onDeleteClick(view: View, position: Int) {
                // Rooms that still hold devices need confirmation before deletion
                if(rooms[position].deviceCount > 0 ){
                    showDeleteConfirm(position)
                    return
                }
                val room = rooms[position]
                RoomManager.instance.deleteRoom(room.houseId, room.roomId, object : MessageCallback {
                    override fun onSuccess(data: String) {
                        // The room was captured when the click happened. Its current index is
                        // looked up so the list removal and notifyItemRemoved use the same index
                        // and the adapter stays aligned with rooms.
                        val index = rooms.indexOfFirst { it.roomId == room.roomId }
                        if (index >= 0) {
                            rooms.removeAt(index)
                            roomAdapter.notifyItemRemoved(index)
                        }
                    }

                    override fun onError(code: Int) {

                    }
                })
            }

        })
    }

    /**
     * Reads the room at position before the dialog opens, so the confirmed delete targets the room
     * that was tapped.
     */
    private fun showDeleteConfirm(position: Int) {
        val room = rooms[position]
        val dialog = AlertDialog()
        val bundle = Bundle().apply {
            putString("title","确认删除")
            putString("subtitle","此房间下有设备，请确认是否删除？")
            putString("leftButton","取消")
            putString("rightButton","确认")
        }
        dialog.arguments = bundle
        dialog.show(fragmentManager,"alert")
        // The listener is set after show(); each button dismisses the dialog itself.
        dialog.setListener(object : AlertDialog.OnDialogButtonClickListener {
            override fun onRightClick() {
                dialog.dismiss()
                // The room was captured when delete was tapped; it is deleted only after
                // confirmation.
                RoomManager.instance.deleteRoom(room.houseId,room.roomId,object : MessageCallback{
                    override fun onError(code: Int) {
                    }

                    override fun onSuccess(data: String) {
                        val index = rooms.indexOfFirst { it.roomId == room.roomId }
                        if (index >= 0) {
                            rooms.removeAt(index)
                            roomAdapter.notifyItemRemoved(index)
                        }
                    }
                })
            }
            override fun onLeftClick() {
                dialog.dismiss()
            }
        })
    }

    /**
     * Hides the list and shows empty_view; only initView2 calls it, when rooms is empty.
     */
    fun showEmptyState() {
        recyclerview_my_room.visibility = View.GONE
        empty_view.visibility = View.VISIBLE
    }

    fun showRoomList() {
        recyclerview_my_room.visibility = View.VISIBLE
        empty_view.visibility = View.GONE
    }

    override fun initData2(){
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Events with a nonzero errorCode are ignored. For example, type 4 with code 0 for the
     * selected house rebuilds the view. Type 4 with code 0 for another house, or any other type
     * with code 0, calls refreshRooms for the selected house.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSceneEvent(event: ShareEvent){
        LogUtil.debug(TAG,"===${event.type}==${event.errorCode}=")
        if (event.type == 4 && event.errorCode == 0 &&
                event.houseId == HouseManager.instance.selectedHouseId) {
            initView2()
        }else if(event.errorCode == 0){
            RoomManager.instance.refreshRooms(HouseManager.instance.selectedHouseId)
        }
    }


    /**
     * Matches the clicked view by identity against the action bar's arrow and menu views.
     */
    override fun onClick(v: View?) {
        when(v){
            // In binding mode, back leaves through popBackStack rather than the activity's back
            // handling.
            ab_my_room.getLeftArrow() -> {
                // In binding mode, back leaves through popBackStack rather than the activity's
                // back handling.
                if(fromBindDevice)
                    popBackStack()
                else
                    (activity as MyHomeActivity).onBackPressed()
            }

            // Both modes open AddRoomForHomeFragment. The binding branch only needs a BaseActivity
            // host, while the other branch requires MyHomeActivity.
            ab_my_room.getRightMenuView() ->{
                if(fromBindDevice){
                    (activity as BaseActivity).pushContentFragment(AddRoomForHomeFragment())
                }else{
                    (activity as MyHomeActivity).pushContentFragment(AddRoomForHomeFragment())
                }
            }
        }
    }


}
