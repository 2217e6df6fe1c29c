/*
 * Shown after a device has been bound: it lets the user rename the device and pick a room, then
 * closes its activity and opens the device's web detail page. On Finish, a missing room opens a
 * create-room dialog. An unchanged name goes straight to binding the room, and a changed name is
 * sent to the SDK first. Room choices made elsewhere come back through a ShareEvent of type 5.
 */
package com.talrirex.smarthome.device.adddevice

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.raltevio.elink.Callback2
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.MessageCallback
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.FileUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.jsbridge.activity.DeviceDetailActivity
import com.talrirex.smarthome.jsbridge.a.StoragePaths
import com.talrirex.smarthome.jsbridge.manager.WebViewManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.RoomManager
import com.talrirex.smarthome.manager.event.ShareEvent
import com.talrirex.smarthome.myhome.fragment.MyRoomFragment
import com.talrirex.smarthome.widget.dialog.AlertDialog

import kotlinx.android.synthetic.main.fragment_bind_device_success.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindDeviceSuccessFragment : BaseFragment(R.layout.fragment_bind_device_success), View.OnClickListener
{
    companion object
    {
        // Bundle keys shared by newInstance, which writes them, and onCreate, which reads them
        // back.
        var elinkIdKey = "elink_id"
            private set
        var aliasNameKey = "aliasName"
            private set
        var h5RouterKey = "h5Router"
            private set

        // Use this to create the fragment, because onCreate dereferences arguments with !! and
        // would crash without a Bundle.
        fun newInstance(elinkId: String, aliasName: String, h5Router: String): BaseFragment
        {
            return BindDeviceSuccessFragment().apply {
                arguments = Bundle().apply {
                    putString(elinkIdKey, elinkId)
                    putString(aliasNameKey,aliasName)
                    putString(h5RouterKey,h5Router)
                }
            }
        }

    }

    private val TAG = "BindDeviceSuccessFragment"

    private var deviceId = ""

    private var aliasName = ""

    private var h5Router = ""

    // An empty roomId means no room is chosen yet, and onClick then shows the create-room dialog
    // instead of binding.
    private var roomId ="" // 房间的id
    private var roomName ="添加房间"

    override fun isEventBusEnabled() = true

    override fun initView2()
    {
        btn_finished.setOnClickListener(this)

        ab_bind_device_success.getLeftArrow()?.setOnClickListener(this)

        rl_select_room.setOnClickListener(this)

        editText.setText(aliasName)
        // Preselects the first room, if there is one; with no rooms, roomId stays empty.
        if(RoomManager.instance.getAllRooms().size>0){
            val room = RoomManager.instance.getAllRooms().get(0)
            roomName = room.roomName
            roomId = room.roomId
        }
        tv_room_name.text = roomName
    }

    /**
     * 修改设备的名字
     */
    fun updateDeviceName(){
        // If the field is empty, the alias passed in the arguments is kept and sent unchanged.
        if (!TextUtils.isEmpty(editText.text))
        {
            aliasName = editText.text.toString()
        }
        // Both outcomes go on to bindDeviceToRoom, so a failed rename only shows a toast and never
        // stops the room binding.
        ElinkSdk.deviceService.bindDevice(HouseManager.instance.getCurrentHouseId(),deviceId,aliasName, object : Callback2<String>{
            override fun onError(errorCode: Int) {
              bindDeviceToRoom()
                activity?.runOnUiThread(Runnable {
                    showToast("设备名称修改失败")
                })
            }

            override fun onSuccess(data: String) {
                bindDeviceToRoom()
            }

        })
    }

    /**
     * 设备绑定到房间
     */
    fun bindDeviceToRoom(){

        // Success and error both end the flow, by finishing the activity and opening the detail
        // page on the UI thread; if the fragment has no activity by then, nothing runs.
        RoomManager.instance.addDevicesToRoom(roomId, mutableListOf(deviceId),object : MessageCallback{
            override fun onError(errorCode: Int) {
                activity?.runOnUiThread(Runnable {
                    showToast("房间设置失败")
                    activity!!.finish()
                    openDeviceDetail()
                })
            }

            override fun onSuccess(data: String) {
                activity?.runOnUiThread(Runnable {
                    activity!!.finish()
                    openDeviceDetail()
                })

            }

        })


    }

    fun openDeviceDetail(){
        //加载URL
        val urlBuilder = StringBuilder()

        val toWebViewIntent = Intent(context, DeviceDetailActivity::class.java)
        // Uses the stored page when StoragePaths is enabled and its index file exists; otherwise
        // it uses the page bundled in assets.
        if (StoragePaths.isEnabled && FileUtil.exists2(StoragePaths.indexHtml))
        {
            urlBuilder.append(StoragePaths.homeUrl)
        }
        else
        {
            urlBuilder.append("file:///android_asset/devices/index.html#/")
        }

        if (h5Router != "" && deviceId != "")
        {
            urlBuilder.append(h5Router)
            urlBuilder.append("/")
            urlBuilder.append(deviceId)

            LogUtil.verbose(TAG, "--- URL ---" + urlBuilder)

            // The shared WebView gets the URL before DeviceDetailActivity starts, and the activity
            // receives the id as the "devID" extra.
            WebViewManager.sInstance.webView.loadUrl(urlBuilder.toString())
            WebViewManager.sInstance.webView.refreshPage()

            toWebViewIntent.putExtra("devID", deviceId)
            startActivity(toWebViewIntent)
        }
        else
        {
            // The application context is used here, so the toast does not depend on the fragment's
            // own context.
            Toast.makeText(BaseApplication.getInstance().applicationContext, "数据为空，设备不可操作", Toast.LENGTH_SHORT).show()
        }
    }

    override fun initData2()
    {

    }

    override fun onClick(v: View?)
    {
        when (v)
        {
            btn_finished ->{
                // The checks run in this order: missing room, then unchanged name, then rename. A
                // cleared field differs from aliasName, so it takes the rename path, which keeps
                // the old alias.
                if(TextUtils.isEmpty(roomName) || TextUtils.isEmpty(roomId) ){
                    showCreateRoomDialog()
                }else if(aliasName == editText.text.toString()){
                    bindDeviceToRoom()
                }else{
                    updateDeviceName()
                }
            }
            // The arrow view is fetched again on each click and compared with the clicked view.
            ab_bind_device_success.getLeftArrow() ->
            {
                activity!!.finish()
            }
            // The chosen room is reported back through onRoomEvent, not through a return value.
            rl_select_room -> // 选择房间
            {
                (activity as BaseActivity).pushContentFragment(MyRoomFragment.newInstance(MyRoomFragment.getKeyBindDevice()))
            }
        }
    }

    /**
     * 创建房间的弹框
     */
    fun showCreateRoomDialog(){
        val dialog = AlertDialog()

        val bundle = Bundle()
        bundle.putString("title", "您还没有选择房间，是否去创建房间？")
        bundle.putString("leftButton", resources.getString(R.string.text_cancel))
        bundle.putString("rightButton", "创建")
        bundle.putString("rightButtonColor", "#00D3FF")
        dialog.arguments = bundle

        dialog.show(fragmentManager, "alert")
        // 显示创建房间的页面
        dialog.setListener(object : AlertDialog.OnDialogButtonClickListener{

            // The right button leads to room management; onRoomEvent then fills in the room that
            // is picked.
            override fun onRightClick() {
                // 跳转的房间管理的页面
                val fragment: BaseFragment = MyRoomFragment.newInstance(MyRoomFragment.getKeyBindDevice())
                (activity as BaseActivity).pushContentFragment(fragment)
                dialog.dismiss()
            }

            // The left button skips room binding entirely and opens the detail page with the
            // current name.
            override fun onLeftClick() {
                // 不创建房间,直接跳到设备详情页面
                openDeviceDetail()
                activity!!.finish()
                dialog.dismiss()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // A missing key falls back to "", and openDeviceDetail then shows the empty-data toast
        // instead of opening the page.
        deviceId = arguments!!.getString(elinkIdKey, "")
        aliasName = arguments!!.getString(aliasNameKey, "")
        h5Router = arguments!!.getString(h5RouterKey, "")
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    /**
     * 这个页面监听房间的信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomEvent(event: ShareEvent)
    {
        LogUtil.debug(TAG, "onRoomEvent()")
        val shareModel1 = event.type

        // For type 5, the event carries the room name in userId and the room id in deviceId. A
        // null field keeps the current value.
        if (shareModel1 == 5)
        {
            roomName= event.userId ?: roomName
            roomId = event.deviceId ?: roomId
            tv_room_name.text = roomName
        }
    }
}
