/*
 * Lists devices that can serve as scene actions, grouped under room headers, and opens
 * DeviceStateSelectFragment for a tapped device. onCreate reads sceneId and actionType from the
 * arguments. initView2 wires the title bar. initData2 builds the list and runs again on every
 * RefreshEvent. Both the filter and the tap check compare actionType with
 * AddAutoSceneFragment.actionType to get the flag for DeviceProfileUtil.hasProfiles.
 */
package com.talrirex.smarthome.scene.addaction

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.Room
import com.raltevio.elink.type.Scene
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.RoomItemTextView
import com.talrirex.smarthome.baseui.widget.SceneIconItemView
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.RoomManager
import com.talrirex.smarthome.manager.SceneManager
import com.talrirex.smarthome.manager.event.RefreshEvent
import com.talrirex.smarthome.scene.SceneActivity
import com.talrirex.smarthome.scene.addautoscene.AddAutoSceneFragment
import com.talrirex.smarthome.scene.devicestateselect.DeviceStateSelectFragment
import com.talrirex.smarthome.util.DeviceProfileUtil
import kotlinx.android.synthetic.main.fragment_add_action.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddActionFragment:BaseFragment(R.layout.fragment_add_action),AddActionContract.ActionView{
    private val tag9="AddActionFragment"
    private var sceneId:String?=null
    /**
     * Holds what SceneManager.prepareTmpScene returns in onCreate.
     */
    private var scene: Scene?=null
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private var actionType:Int=0
    private lateinit var presenter: AddActionPresenter
    override fun initView2() {
        presenter= AddActionPresenter(this)
        ab_add_icon.getLeftArrow()?.setOnClickListener(this)
        ab_add_icon.getRightMenu()?.visibility=View.GONE
    }
    /**
     * Keeps only devices with profiles, passing true to hasProfiles unless actionType equals
     * AddAutoSceneFragment.actionType. For example, with rooms A and B and matching devices only
     * in B, the list shows B's header and its devices while A is skipped.
     */
    override fun initData2() {
        val globalList=DeviceManager.instance.getFullDeviceList(true)
        var roomList=RoomManager.instance.getAllRooms()
        var devList= ArrayList<Device>()

        globalList?.forEach { device ->
            if(DeviceProfileUtil.hasProfiles(device,actionType!=AddAutoSceneFragment.actionType)){
                devList.add(device)
            }
        }
        if(devList.size>0){
            showDeviceList()
        }else{
            showEmptyState()
        }

        val containerView = ll_chose_devices
        // Clearing first lets each RefreshEvent rebuild the list without duplicate rows.
        containerView.removeAllViews()
        for(room in roomList){
            val deviceList= ArrayList<Device>()
            // A device whose roomId is non-empty but matches no room from RoomManager appears
            // neither here nor in the group below.
            for(dev in devList){
                if(dev.roomId==room.roomId){
                    deviceList.add(dev)
                }
            }
            if(!deviceList.isEmpty()){
                containerView.addView(createRoomItem(room))
                for(dev in deviceList){
                    containerView.addView(createDeviceItem(dev))
                }
            }
        }

        // Devices that are not assigned to any room
        val otherDeviceList= ArrayList<Device>()
        for(dev in devList){
            if(dev.roomId.isEmpty()){
                otherDeviceList.add(dev)
            }
        }
        if(!otherDeviceList.isEmpty()){
            // A Room built only for the header; just its name is set.
            val room=Room()
            room.roomName = "其他设备"
            containerView.addView(createRoomItem(room))
            for(dev in otherDeviceList){
                containerView.addView(createDeviceItem(dev))
            }
        }

    }
    fun showDeviceList(){
        ll_chose_devices.visibility= View.VISIBLE
        empty_view.visibility= View.GONE
    }
    fun showEmptyState(){
        ll_chose_devices.visibility= View.GONE
        empty_view.visibility= View.VISIBLE
    }

    /**
     * The cast means this fragment must be hosted by SceneActivity; the same holds for
     * createDeviceItem.
     */
    override fun onClick(v: View?) {
        if(v==ab_add_icon.getLeftArrow()){
            (activity as SceneActivity).onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params=arguments
        // Null when arguments or the key are missing; findScene and prepareTmpScene then get that
        // null or its result.
        sceneId=arguments?.getString("sceneId")
        if(params!=null){
            actionType=params.getInt("actionType")
        }
        LogUtil.debug(tag9,"mSceneId="+sceneId+"---mActionType="+actionType)
        val tmpScene: Scene? =SceneManager.instance.findScene(sceneId)
        scene=SceneManager.instance.prepareTmpScene(tmpScene)
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }
    /**
     * Runs on the main thread because initData2 changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun RefreshEvent(event: RefreshEvent){
        initData2()
    }

    fun createRoomItem(room: Room):View{
        // The !! throws if the fragment is not attached when the list is built.
        val item=RoomItemTextView(activity!!)
        item.setTitle(room.roomName)
        return item
    }

    /**
     * Builds a row with the height from scene_item_height, the icon from imgUrl loaded by Glide
     * and aliasName as title. On a tap, the row checks hasProfiles again with the same flag and
     * shows a toast if it fails. Otherwise it passes sceneId, deviceId and actionType to
     * DeviceStateSelectFragment through SceneActivity.showContentFragment.
     */
    fun createDeviceItem(dev: Device):View{
        val sceneIcon= SceneIconItemView(activity!!)
        val height=resources.getDimension(R.dimen.scene_item_height).toInt()
        sceneIcon.layoutParams= RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height)
        Glide.with(context!!).load(dev.imgUrl).into(sceneIcon.getMIcon()!!)
        sceneIcon.getMIcon()!!.visibility=View.VISIBLE
        sceneIcon.setItemTitle(dev.aliasName)
        sceneIcon.setOnClickListener {
            if(!DeviceProfileUtil.hasProfiles(dev,actionType!=AddAutoSceneFragment.actionType)){
                showToast("没有可执行属性")
                return@setOnClickListener
            }
            val params=DeviceStateSelectFragment()
            val mBundle=Bundle()
            mBundle.putString("sceneId",sceneId)
            mBundle.putString("deviceId",dev.deviceId)
            mBundle.putInt("actionType",actionType)

            params.arguments=mBundle

            (activity as SceneActivity).showContentFragment(params)
        }
        return sceneIcon
    }
}
