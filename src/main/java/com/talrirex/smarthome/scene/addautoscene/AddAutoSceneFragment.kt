/*
 * Lets the user pick devices for a scene step, either as conditions or as actions, shown grouped
 * under room headers. onCreate reads the step type and sceneId from the arguments and keeps the
 * scene that SceneManager.prepareTmpScene returns; initData2 and initView2 read both, so they
 * depend on that step having run first. initData2 builds one DeviceModel per eligible device, each
 * with a short label of its current settings in the scene, and fills ll_chose_devices; initView2
 * wires and hides action-bar buttons. The right menu moves from the condition step to a new
 * instance for the action step, then to the preview. A RefreshEvent rebuilds the list and the bar.
 */
package com.talrirex.smarthome.scene.addautoscene

import android.os.Bundle
import android.text.TextUtils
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
import com.talrirex.smarthome.common.utils.ExpressionParser
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.RoomManager
import com.talrirex.smarthome.manager.SceneManager
import com.talrirex.smarthome.manager.event.RefreshEvent
import com.talrirex.smarthome.scene.SceneActivity
import com.talrirex.smarthome.scene.addautoscene.model.DeviceModel
import com.talrirex.smarthome.scene.preview.ScenePreviewFragment
import com.talrirex.smarthome.util.DeviceProfileUtil
import kotlinx.android.synthetic.main.layout_add_auto_scene.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddAutoSceneFragment : BaseFragment(R.layout.layout_add_auto_scene) {
    private val TAG = "AddAutoSceneFragment"
    /**
     * Until onCreate runs, type is -1, which matches neither conditionType nor actionType.
     */
    private var type = -1 // condition or action
    private var sceneId: String? = null
    private var scene: Scene? = null // prepareTmpScene 返回的临时场景
    /**
     * initData2 refills this list on every call, so a refresh replaces the models rather than
     * adding to them.
     */
    private val deviceModels = mutableListOf<DeviceModel>() // 所有的 device model

    // 获取场景中某设备的配置项
    private fun getSceneItemsForDevice(deviceId: String?): List<Scene.DeviceControlItem> {
        // Items come back in scene order, and initData2 labels only the first two. Matching is
        // plain equality on deviceId. The result is empty when the scene or the branch for the
        // current type is null.
        val ret: MutableList<Scene.DeviceControlItem> = ArrayList()
        if (type == conditionType) {
            val dss = scene?.conditions?.deviceCondition?.deviceStatus
            if (dss != null) {
                for (ds in dss) {
                    if (ds.deviceId == deviceId) ret.add(ds)
                }
            }
        } else {
            val dcs = scene?.actions?.deviceControl
            if (dcs != null) {
                for (dc in dcs) {
                    if (dc.deviceId == deviceId) ret.add(dc)
                }
            }
        }
        return ret
    }

    /**
     * Runs on the main thread and rebuilds data before the view, so labels and right-menu state
     * pick up changes made by fragments pushed on top of this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun RefreshEvent(event: RefreshEvent) {
        initData2()
        initView2()
    }

    fun createDeviceView(device: Device): View {
        val item = SceneIconItemView(activity!!)
        // Each row is full width, with a fixed height taken from scene_item_height.
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                resources.getDimension(R.dimen.scene_item_height).toInt())
        item.layoutParams = layoutParams
        Glide.with(context!!).load(device.imgUrl).into(item.getMIcon()!!)
        item.getMIcon()!!.visibility = View.VISIBLE
        item.setItemTitle(device.aliasName)
        item.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
            }
        }
        )
        return item
    }

    fun createRoomView(room: Room): View {
        val item = RoomItemTextView(activity!!)
        item.setTitle(room.roomName)
        return item
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    // 显示空的列表
    fun showEmptyView() {
        ll_chose_devices.visibility =
                View.GONE
        empty_view.visibility =
                View.VISIBLE
    }

    /**
     * A non-empty sceneId or an empty item list for the current type hides the right menu. Nothing
     * in this method makes it visible again.
     */
    override fun initView2() {
        val ab = ab_add_auto_scene
        val leftAction = ab.getLeftArrow()
        leftAction?.setOnClickListener(this)
        val rightAction = ab.getRightMenu()
        rightAction?.setOnClickListener(this)
        if (!TextUtils.isEmpty(sceneId)) {
            // 已有场景时隐藏右侧菜单
            ab.getRightMenu()?.setVisibility(View.GONE)
        }
        // The right menu is also hidden while the current type has no items.
        if (type == conditionType) {
            if (!hasSelectedItems()) {
                ab.getRightMenu()?.setVisibility(View.GONE)
            }
        }
        if (type == actionType) {
            if (!hasSelectedItems()) {
                ab.getRightMenu()?.setVisibility(View.GONE)
            }
        }
    }

    override fun initData2() {
        val ab = ab_add_auto_scene
        val rightAction = ab.getRightMenu()
        // The enabled state follows hasSelectedItems on every data pass, separately from the
        // visibility that initView2 sets.
        rightAction?.setEnabled(hasSelectedItems())
        // 初始化列表
        val deviceList = DeviceManager.instance.getFullDeviceList(true)
        var deviceList1 : MutableList<Device> = mutableListOf<Device>()
        if (deviceList != null) {
            for (device in deviceList) {
                // Passing true selects the condition profiles, so the two steps may list different
                // devices.
                if (DeviceProfileUtil.hasProfiles(device, type == conditionType)) deviceList1.add(device)
            }
        }

        if (deviceList1!!.size > 0) showDeviceList() else showEmptyView()

        deviceModels.clear()
        for (device in deviceList1!!) {
            // 上面的label
            var s = ""
            // Example: for a device with items k1=v1, k2=v2 and k3=v3, the label becomes "k1: v1
            // k2: v2  ...". With exactly two items, count also reaches 2, so "..." is still
            // appended.
            var count = 0
            val deviceControlItems = getSceneItemsForDevice(device.deviceId)
            for (deviceControlItem in deviceControlItems) {
                if (count >= 2) {
                    break
                }
                var script = deviceControlItem.statusValue
                if (type == conditionType) {
                    // In a condition, statusValue is an expression. The label shows the value of
                    // its first sub-expression instead of the raw text.
                    script = ExpressionParser.parse(deviceControlItem.statusValue)!!.subExpressions.get(0).value.toString()
                }
                val p = Device.toDisplayPair(device.profile!!, deviceControlItem.statusKey, script)
                s = s + p.first + ": " + p.second + "  "
                count++
            }
            if (count >= 2) s = "$s..."
            val deviceModel = DeviceModel(
                    device!!, s
            )
            deviceModels.add(deviceModel)
        }

        // Rooms appear in RoomManager order. A room with no matching device gets no header.
        val roomList = RoomManager.instance.getAllRooms()
        ll_chose_devices.removeAllViews()
        for (room in roomList) {
            val dl = deviceModels.filter { it.mDevice.roomId == room.roomId }
            if (dl.isNotEmpty()) {
                ll_chose_devices.addView(createRoomView(room))
                for (deviceModel in dl)
                    ll_chose_devices.addView(createDeviceView(deviceModel.mDevice))
            }
        }

        // Devices with an empty roomId go under a header named "其他设备", built from a fresh Room. A
        // device whose non-empty roomId matches none of the rooms gets no row.
        val blankRoom = deviceModels.filter { it.mDevice.roomId.isEmpty() }
        if (blankRoom.isNotEmpty()) {
            val room = Room()
            room.roomName = "其他设备"
            ll_chose_devices.addView(createRoomView(room))
            for (deviceModel in blankRoom)
                ll_chose_devices.addView(createDeviceView(deviceModel.mDevice))

        }
    }

    fun showDeviceList() {
        ll_chose_devices.visibility =
                View.VISIBLE
        empty_view.visibility = View.GONE
    }

    // 是否有已选择的设备
    fun hasSelectedItems(): Boolean {
        if (type == conditionType) {
            // For conditions, this needs a deviceCondition with at least one deviceStatus entry.
            return scene?.conditions?.deviceCondition != null && scene?.conditions?.deviceCondition?.deviceStatus?.size!! > 0
        } else if (type == actionType) {
            return scene?.actions?.deviceControl?.size!! > 0
        }
        // Any other type, such as the initial -1, counts as having nothing selected.
        return false
    }


    override fun onClick(v: View?) {
        if (v == ab_add_auto_scene.getLeftArrow()) {
            // The event goes out before going back, so any registered instance, including the one
            // below, rebuilds its list and bar.
            EventBus.getDefault().post(RefreshEvent(0))
            (activity as SceneActivity).onBackPressed()
        } else if (v == ab_add_auto_scene.getRightMenu()) {
            // The condition step opens a new instance for actions with the same sceneId, and that
            // instance prepares its own scene in onCreate. The action step opens the preview.
            if (type == conditionType) {
                val fragment = AddAutoSceneFragment()
                val bundle = Bundle()
                bundle.putInt("type", actionType)
                bundle.putString("sceneId", sceneId)
                fragment.arguments = bundle
                (activity as SceneActivity).pushContentFragment(fragment)
            } else {
                (activity as SceneActivity).pushContentFragment(ScenePreviewFragment())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Missing arguments or a missing "type" key both fall back to conditionType.
        type = args?.getInt("type", conditionType) ?: conditionType
        sceneId = args?.getString("sceneId")

        // sceneId may be null here. Whatever findScene returns is passed straight to
        // prepareTmpScene.
        val s = SceneManager.instance.findScene(sceneId)
        scene = SceneManager.instance.prepareTmpScene(s)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The mutable fields are private and exposed only through getters: 0 stands for the
         * condition step and 1 for the action step, as stored under the "type" argument.
         */
        private  var TYPE_CONDITION = 0
        private  var TYPE_ACTION = 1

        val conditionType: Int
            get() = TYPE_CONDITION // 添加条件
        val actionType: Int
            get() =  TYPE_ACTION // 添加动作
   }

}
