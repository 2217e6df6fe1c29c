/*
 * Lets the user rename or delete one house, whose id arrives in the "data" argument. onCreate
 * looks the house up in HouseManager and asks RoomManager and DeviceManager to load that house's
 * rooms and devices. Those loads finish later, and the two EventBus handlers then write the room
 * and device counts into the layout. initView2 wires the clicks, and onClick tells views apart by
 * looking each one up again with findViewById. Renaming changes home in place and restores the old
 * name on error. Deleting leaves the screen as soon as the request is sent.
 */
package com.talrirex.smarthome.myhome.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.raltevio.elink.IdCallback
import com.raltevio.elink.type.House
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.RoomManager
import com.talrirex.smarthome.manager.event.SceneDetailEvent
import com.talrirex.smarthome.manager.event.ShareEvent
import com.talrirex.smarthome.myhome.MyHomeActivity
import com.talrirex.smarthome.widget.VerticalButtonLayout
import com.talrirex.smarthome.widget.dialog.AlertDialog
import com.talrirex.smarthome.widget.dialog.InputDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditHomeFragment : BaseFragment(R.layout.fragment_edit_home) {

    private val TAG = "EditHomeFragment"

    private var home: House? = null


    override fun isEventBusEnabled(): Boolean {
        return true
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomEvent(shareEvent: ShareEvent) {
        // Only a successful event (errorCode 0) for the currently selected house updates the
        // label, so events for another house leave it alone. For example, three current rooms show
        // as "3".
        if (shareEvent.errorCode == 0 && shareEvent.houseId == HouseManager.instance.selectedHouseId) {
            requireView().findViewById<TextView>(R.id.tv_room_count).text = RoomManager.instance.getCurrentRooms().size.toString()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceEvent(sceneDetailEvent: SceneDetailEvent) {
        // Same filter as the room handler, but this one fills the device count from the home
        // device list.
        if (sceneDetailEvent.errorCode == 0 && sceneDetailEvent.houseId == HouseManager.instance.selectedHouseId) {
            requireView().findViewById<TextView>(R.id.tv_device_count).text = DeviceManager.instance.getHomeDevices().size.toString()
        }
    }


    override fun initView2() {
        requireView().findViewById<CustomizedActionBar>(R.id.ab_edit_home)
                .getLeftArrow()?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_home_name).text = home?.houseName
        requireView().findViewById<RelativeLayout>(R.id.rl_edit_home_name).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_room_count).setOnClickListener(this)
        requireView().findViewById<VerticalButtonLayout>(R.id.btn_remove_room)
                .setOnBtnClickListener(object :VerticalButtonLayout.OnBtnClickListener {
                    override fun onButtonClick() {
                        // A null home or a null isActive counts as false, so only an active house
                        // is blocked with a toast, and any other case opens the delete dialog.
                        if (home?.isActive ?:false){
                            activity?.runOnUiThread {
                                showToast("默认家庭不能删除！")
                            }
                        }else{
                            showDeleteHomeDialog()
                        }
                    }
                })

        requireView().findViewById<RelativeLayout>(R.id.rl_manager_room).setOnClickListener(this)
    }

    override fun initData2() {
    }

    override fun onClick(view: View?) {
        if (view==null){
            return
        }

        // The views are looked up again on each click, so the comparisons depend on initView2
        // having set this fragment as their listener.
        if (view==requireView().findViewById<RelativeLayout>(R.id.rl_edit_home_name)){
            showEditNameDialog()
        }else if (view==requireView().findViewById<CustomizedActionBar>(R.id.ab_edit_home)
                        .getLeftArrow()){
            (activity as MyHomeActivity).onBackPressed()
        } else if (view==requireView().findViewById<RelativeLayout>(R.id.rl_manager_room)){
            (activity as MyHomeActivity).showContentFragment(MyRoomFragment
                    .newInstance(MyRoomFragment.getKeyHouse()))
        }
    }


    //  show delete home dialog
    private fun showDeleteHomeDialog() {
        val dialog = AlertDialog()
        val arg = Bundle()
        arg.putString("title", resources.getString(R.string.text_warnning_delete_home_data))
        arg.putString("leftButton", resources.getString(R.string.text_cancel))
        arg.putString("rightButton", resources.getString(R.string.text_delete))
        arg.putString("rightButtonColor", "#F67F7F")
        arg.putBoolean("showSub", false)
        arg.putString("subtitle", resources.getString(R.string.text_warnning_delete_home_sub_data))
        dialog.arguments = arg
        dialog.show(fragmentManager, "alert")
        dialog.setListener(object : AlertDialog.OnDialogButtonClickListener {
            override fun onLeftClick() {
                dialog.dismiss()
            }

            override fun onRightClick() {
                ///删除数据
                HouseManager.instance.deleteHouse(home!!.houseId, object :IdCallback {
                    override fun onError(errorCode: Int) {
                    }

                    override fun onSuccess(data: String) {
                    }
                })
                dialog.dismiss()
                (activity as MyHomeActivity).onBackPressed()
            }
        })
    }




    private fun showEditNameDialog() {
        val dialog = InputDialog()
        val bundle = Bundle()
        bundle.putString("title", resources.getString(R.string.text_edit_home))
        bundle.putString("content", home?.houseName)
        bundle.putString("leftButton", resources.getString(R.string.text_cancel))
        bundle.putString("rightButton", resources.getString(R.string.text_save))
        bundle.putInt("inputCount", 5)
        dialog.arguments = bundle
        dialog.show(fragmentManager, "input")
        dialog.setOnInputConfirmListener(object : InputDialog.OnInputConfirmListener {
            override fun onInputConfirm(name: String?) {
                // An unchanged name shows a toast and returns early, so the dialog stays open for
                // another try.
                if (home!!.houseName == name) {
                    showToast("请设置新名字")
                    return
                }
                // The old name is kept so that onError can put it back into the shared House
                // object.
                val oldName = home!!.houseName
                // home is changed before the request is sent, so updateHouse receives the new
                // name. A null input throws here.
                home!!.houseName = name!! //设置名字
                // An empty name is never sent. A toast is shown and the dialog stays open.
                if (!TextUtils.isEmpty(home!!.houseName)) {
                    HouseManager.instance.updateHouse(home!!, object : IdCallback {
                        override fun onSuccess(data: String) {
                            // The label changes only on success. On failure it keeps the old text,
                            // and home gets the old name back.
                            requireView().findViewById<TextView>(R.id.tv_home_name).text = name
                            showToast(resources.getString(R.string.name_edit_success))
                        }

                        override fun onError(errorCode: Int) {
                            // This restores the name in memory only. The label was never changed,
                            // so it still shows the old text.
                            home!!.houseName = oldName
                            activity?.runOnUiThread {
                                showToast("家庭名称修改失败")
                            }
                        }
                    })
                    // The dialog closes as soon as the request is sent, before either callback
                    // runs.
                    dialog.dismiss()
                } else {
                    showToast("请输入家庭名称")
                }
            }
        })
    }

    //准备
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "data" argument must hold the house id, and the !! throws if it is missing. The room
        // and device loads started here are answered through the event handlers above.
        if (arguments != null){
            val houseId = arguments!!.getString("data")
            home = HouseManager.instance.getHouseById(houseId!!)
            RoomManager.instance.refreshRooms(houseId)
            DeviceManager.instance.loadHomeDevices(houseId)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
