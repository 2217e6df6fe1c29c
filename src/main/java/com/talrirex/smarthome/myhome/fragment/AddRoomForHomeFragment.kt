/*
 * Lets the user pick one of six preset room types from a four-column grid and add it as a room to
 * the currently selected house. Tapping a tile opens an input dialog prefilled with that preset's
 * name. Confirming copies the typed name into the preset model and builds a Room with the preset's
 * icon index and the selected house id. An empty or already existing name is rejected with a
 * toast; otherwise RoomManager creates the room, and the fragment pops back when the server
 * reports success. The adapter and the click handler both rely on roomList, which initData2 fills.
 */
package com.talrirex.smarthome.myhome.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.raltevio.elink.MessageCallback
import com.raltevio.elink.type.Room
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.RoomManager
import com.talrirex.smarthome.myhome.adapter.RoomAdapter
import com.talrirex.smarthome.myhome.model.RoomModel

class AddRoomForHomeFragment : BaseFragment(R.layout.fragment_add_room_for_home), View.OnClickListener {

    private val tag = "AddRoomForHomeFragment"

    /**
     * Created in initView2, so it must not be touched before that runs.
     */
    private lateinit var roomAdapter: RoomAdapter

    /**
     * The grid's tap position is used as a direct index into this list, so its order must match
     * what the adapter shows.
     */
    private val roomList: MutableList<RoomModel> = mutableListOf()

    /**
     * 显示房间编辑弹窗
     */
    private fun showRoomDialog(model: RoomModel) {
        val inputDialog = com.talrirex.smarthome.widget.dialog.InputDialog()
        val bundle = Bundle()
        bundle.putString("title", resources.getString(R.string.text_edit_home_name))
        bundle.putString("content", model?.getRoomName())
        bundle.putString("leftButton", resources.getString(R.string.text_cancel))
        bundle.putString("rightButton", resources.getString(R.string.text_add))
        inputDialog.arguments = bundle
        inputDialog.show(fragmentManager, "input")

        inputDialog.setOnInputConfirmListener(object :
            com.talrirex.smarthome.widget.dialog.InputDialog.OnInputConfirmListener {
            override fun onInputConfirm(value: String?) {
                // This throws if the dialog returns null. The preset model is renamed before the
                // checks below, so it keeps the new name even when the checks reject it.
                model.modifyRoomName(value!!)

                val room = Room()
                room.roomName = value
                room.icon = model.getIconIndex()
                room.houseId = HouseManager.instance.selectedHouseId
                // Returning here leaves the dialog open, so the user can type again without
                // reopening it.
                if (TextUtils.isEmpty(room.roomName)) {
                    showToast("请输入房间名称")
                    return
                }
                // Duplicates are judged only by name, through RoomManager.
                if (RoomManager.instance.hasRoom(room.roomName!!)) {
                    showToast("该房间已存在")
                    return
                }
                // The request runs asynchronously. On failure only a toast is shown and the
                // fragment stays. On success the fragment leaves the back stack.
                RoomManager.instance.createRoom(
                    room.houseId,
                    room,
                    object : MessageCallback {
                        override fun onError(i: Int) {
                            LogUtil.debug(tag, "=======add room fail======: $i")
                            showToast("添加房间失败，请重试！")
                        }

                        override fun onSuccess(data: String) {
                            LogUtil.debug(tag, "=======add room success======$data")
                            popBackStack()
                        }
                    })
                // This runs right after the request is sent, not when its callback fires, so the
                // dialog closes whatever the result.
                inputDialog.dismiss()
            }
        })
    }

    override fun initView2() {
        requireView().findViewById<CustomizedActionBar>(R.id.ab_add_room_for_home).getLeftArrow()?.setOnClickListener(
            this
        )

        // With six presets, four columns give one full row and a second row of two.
        requireView().findViewById<RecyclerView>(R.id.recyclerview_add_room).layoutManager =
            GridLayoutManager(context, 4)
        roomAdapter = RoomAdapter(context!!, roomList)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_add_room).adapter =
            roomAdapter
        roomAdapter.setOnItemClickListener(object : RoomAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val model = roomList[position]
                showRoomDialog(model)
            }

        })
    }

    /**
     * The ids run from "0" to "5" in list order, and each is paired with its own room-type image.
     */
    override fun initData2() {
        //初始化 房间数据
        roomList.add(RoomModel("0", R.mipmap.room_type_parlour, "客厅"))
        roomList.add(RoomModel("1", R.mipmap.room_type_bed, "卧室"))
        roomList.add(RoomModel("2", R.mipmap.room_type_kitchen, "厨房"))
        roomList.add(RoomModel("3", R.mipmap.room_type_rest_room, "卫生间"))
        roomList.add(RoomModel("4", R.mipmap.room_type_dining, "餐厅"))
        roomList.add(RoomModel("5", R.mipmap.room_type_customer, "自定义"))
    }

    override fun onClick(p0: View?) {

        // The back arrow is the only view registered to this listener.
        if (p0 == requireView().findViewById<CustomizedActionBar>(R.id.ab_add_room_for_home).getLeftArrow()) {
            activity!!.onBackPressed()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
