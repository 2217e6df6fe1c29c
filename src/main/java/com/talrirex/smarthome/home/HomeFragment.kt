/*
 * Runs the home screen: a house picker popup, a row of quick scenes, room tabs paired with a pager
 * of device grids, a voice button, and a device list that can be dragged to reorder or
 * long-pressed to delete. Data is read from the DeviceManager, SceneManager, RoomManager and
 * HouseManager singletons. initView2 builds the views in a fixed order, and later EventBus
 * subscribers and an SDK device controller rebuild the lists. Every device page shares one
 * DeviceListAdapter over devItems, so changing room tab refills devItems in place instead of
 * swapping adapters. Edit mode records new positions while items are dragged and sends them when
 * the finished button is tapped.
 */
package com.talrirex.smarthome.home

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.raltevio.elink.DeviceController
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.impl.delete
import com.raltevio.elink.manager.StringCallback
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.Device2
import com.raltevio.elink.type.Room
import com.raltevio.elink.type.Scene
import com.talrirex.smarthome.MainActivity
import com.talrirex.smarthome.account.AccountPresenter
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.FileUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.NetworkUtils
import com.talrirex.smarthome.R
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.device.DeviceProductActivity
import com.talrirex.smarthome.device.adapter.DeagRecyclerManager
import com.talrirex.smarthome.device.adapter.DeviceListAdapter
import com.talrirex.smarthome.device.adapter.DevicesPageAdapter
import com.talrirex.smarthome.device.adapter.SceneAdapter
import com.talrirex.smarthome.home.decoration.HomeListAdapter
import com.talrirex.smarthome.home.decoration.RoomAdapter
import com.talrirex.smarthome.jsbridge.activity.DeviceDetailActivity
import com.talrirex.smarthome.jsbridge.a.StoragePaths
import com.talrirex.smarthome.jsbridge.manager.WebViewManager
import com.talrirex.smarthome.lelevoice.LeleVoiceManager
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.InitManager
import com.talrirex.smarthome.manager.RoomManager
import com.talrirex.smarthome.manager.SceneManager
import com.talrirex.smarthome.manager.event.AccountEvent
import com.talrirex.smarthome.manager.event.DeviceEvent
import com.talrirex.smarthome.manager.event.DeviceListChangeEvent
import com.talrirex.smarthome.manager.event.SceneDetailEvent
import com.talrirex.smarthome.manager.event.SceneEvent
import com.talrirex.smarthome.manager.event.ShareEvent
import com.talrirex.smarthome.msg.MessageActivity
import com.talrirex.smarthome.remotecontrol.acitivity.nearby.NearbyActivity
import com.talrirex.smarthome.scancode.CustomCaptureActivity
import com.talrirex.smarthome.scene.SceneActivity
import com.talrirex.smarthome.widget.CustomRecycleView
import com.talrirex.smarthome.widget.CustomViewPager
import com.talrirex.smarthome.widget.SceneView
import com.talrirex.smarthome.widget.VerticalButtonLayout
import com.talrirex.smarthome.widget.dialog.AlertDialog
import com.talrirex.smarthome.widget.drag.DragRecyclerView
import com.talrirex.smarthome.widget.drag.DragSortHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class HomeFragment : BaseFragment(R.layout.fragment_home), View.OnClickListener {
    /**
     * Set true by onItemMoved and set false only after sortDevices succeeds. The finished button
     * sends positions to the server only while this is true.
     */
    private var sortMode = false
    /**
     * filterByHome and currentHomeId hold the arguments of the last loadDeviceList call.
     * notifyDeviceChanged and onDeviceEvent reuse them to reload the same view.
     */
    private var filterByHome = false
    /**
     * Never reassigned here, so onRequestPermissionsResult matches only request code 0.
     */
    private var cameraRequestCode: Int = 0
    private var currentHomeId = ""
    /**
     * The first pager page, which shows all devices. It is built in initView2 and is the only page
     * whose children showSortButtons walks.
     */
    private lateinit var devRecyclerView: DragRecyclerView
    private lateinit var popupView: View
    /**
     * Created by initPopupWindow. The click handler, the dismiss listener and refreshHomeList all
     * unwrap it with !!, so initPopupWindow has to run first.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * The room tab last focused. setUserVisibleHint uses it to restore the tab highlight when the
     * fragment is shown again.
     */
    private var selectedRoomIndex = 0
    private lateinit var clockwiseAnim: AnimatorSet
    private lateinit var antiClockwiseAnim: AnimatorSet
    private var presenter: AccountPresenter? = null
    private val logTag = "HomeFragment"
    /**
     * Rebuilt by each refreshRoomList. Index 0 is a synthetic room with no roomId. The real rooms
     * follow, and a shared room with roomId allRoomsId is added last when any online devices
     * exist. A tab position is both an index here and a pager page index.
     */
    lateinit var roomList: ArrayList<Room>
    private var roomAdapter: RoomAdapter? = null
    private var sceneAdapter: SceneAdapter? = null
    lateinit var viewPagerAdapter: DevicesPageAdapter
    /**
     * The same list instance is passed to every SceneAdapter, and loadScenes clears and refills it
     * rather than replacing it.
     */
    private val sceneItems: MutableList<Scene> = ArrayList()
    /**
     * Handed to DeviceListAdapter in initView2. loadDeviceList clears and refills this same
     * instance, so it must not be reassigned while the adapter holds it.
     */
    lateinit var devItems: ArrayList<Device2>
    lateinit var devAdapter: DeviceListAdapter

    /** false until the device list is set up (MainActivity asks before reading devAdapter). */
    fun isDevAdapterInitialized(): Boolean = ::devAdapter.isInitialized
    /**
     * Position strings of devItems in their sorted order. onItemMoved hands these slot values back
     * out to items in their new order.
     */
    private val devPositions: ArrayList<String> = ArrayList()
    /**
     * Maps deviceId to its new position; sent by sortDevices.
     */
    private val devPositionsMap: HashMap<String, String> = HashMap()
    /**
     * The reordered list from the last onItemMoved. After a successful sort it is written back to
     * DeviceManager.
     */
    lateinit var devTemps: List<Device2>
    /**
     * loadDeviceList compares homeId against this value to pick the online-device list instead of
     * a room's devices.
     */
    private val allRoomsId = "999"
    /**
     * Pager pages in tab order: devRecyclerView first, then one page per room, then one extra page
     * when a shared room exists.
     */
    private val pageViews: MutableList<View> = ArrayList()

    /* 上下拖动效果 */
    private val dragCallback: DragSortHelper.DragCallback = object : DragSortHelper.DragCallback() {
        // A drag start also switches the shared adapter into edit mode and reveals the delete
        // icons. The drag itself starts only when the adapter allows that position to move.
        override fun onDragStart(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, fromPos: Int) {
            devAdapter.isEditMode = true
            showSortButtons()
            val adapter: DeviceListAdapter = recyclerView.adapter as DeviceListAdapter
            if (adapter.canSwipeItem(fromPos)) {
                (recyclerView as DragRecyclerView).startDrag(viewHolder)
            }
        }
    }

    /**
     * loadDeviceList clears devItems, reloads it with the last filter and re-sorts it. The device
     * is then found again with indexOf. If it is not in the current filter, indexOf gives -1 and
     * no item is notified. Runs on the UI thread because the controller callbacks that call it
     * give no thread guarantee here.
     */
    private fun notifyDeviceChanged(device: Device2) {
        activity?.runOnUiThread {
            loadDeviceList(filterByHome, currentHomeId)
            val pos = devItems.indexOf(device)
            if (pos >= 0) {
                devAdapter.notifyItemChanged(pos)
            }
        }
    }

    /**
     * The dialog is set up through its argument bundle. The device name taken from devItems at the
     * given position is shown as the subtitle.
     */
    private fun showDeleteDialog(position: Int) {
        val b = AlertDialog()
        val target = devItems[position]
        val bundle = Bundle()
        bundle.putString("title", "确定要删除此设备吗？")
        bundle.putString("leftButton", this.resources.getString(R.string.text_cancel))
        bundle.putString("rightButton", "删除")
        bundle.putString("rightButtonColor", "#FE3824")
        bundle.putString("subtitle", devItems[position].name.toString())
        b.arguments = bundle
        b.show(fragmentManager, "alert")
        b.setListener(object : AlertDialog.OnDialogButtonClickListener {
            override fun onLeftClick() {
                b.dismiss()
            }

            // Dismisses the dialog, then asks the SDK to delete the captured device. The list is
            // changed only in the success callback.
            override fun onRightClick() {
                activity?.runOnUiThread {
                    b.dismiss()
                    // The device is read when the dialog opens, not when the user confirms.
                    val device = target
                    device.delete(
                            okBlock = {
                                LogUtil.debug(logTag, "unbind success")
                                try {
                                    activity?.runOnUiThread {
                                        // Looked up again instead of using the dialog's position,
                                        // because devItems may have been reloaded or re-sorted
                                        // while the request ran. If the device is gone, indexOf
                                        // gives -1 and nothing is removed.
                                        val index = devItems.indexOf(device)
                                        if (index >= 0) {
                                            devItems.removeAt(index)
                                            devAdapter.notifyItemRemoved(index)
                                        }
                                    }
                                } catch (e: Exception) {
                                    LogUtil.debug(logTag, "remove device at list error")
                                    e.printStackTrace()
                                }
                            },
                            errBlock = {
                                LogUtil.debug(logTag, "unbind fail: " + it.errorCode)
                                activity?.runOnUiThread {
                                    showToast("设备删除失败:" + it.errorMessage)
                                }
                            })
                }
            }
        })
    }

    /** Voice results: a device command goes to the cloud, a scene runs as a quick scene does. */
    private val voiceListener = object : LeleVoiceManager.VoiceListener {
        // Any recognition error shows the same fixed toast. The error code is only logged.
        override fun onError(errorCode: String) {
            LogUtil.debug(logTag, "voice error: $errorCode")
            activity?.runOnUiThread { showToast("对不起，我没听懂您的意思") }
        }

        // Passes the recognised action map straight to DeviceManager for the given device. Success
        // is only logged, and failure shows a toast built from the spoken text.
        override fun onDeviceResult(text: String, elinkId: String, euiot_action: MutableMap<String, String>) {
            DeviceManager.instance.sendDeviceCommand(elinkId, euiot_action, object : com.raltevio.elink.StringCallback {
                override fun onSuccess(data: String) {
                    LogUtil.debug(logTag, "voice: $text done on $elinkId")
                }

                override fun onError(errorCode: Int) {
                    activity?.runOnUiThread { showToast("$text 未成功执行") }
                }
            })
        }

        override fun onSceneResult(text: String, houseId: String, sceneId: String) {
            // A result without a scene id is dropped silently, with no toast.
            if (sceneId.isEmpty()) {
                return
            }
            SceneManager.instance.runScene(houseId, sceneId, object : StringCallback {
                override fun onSuccess(data: String) {
                    LogUtil.debug(logTag, "voice: scene $sceneId ran")
                }

                override fun onError(errorCode: Int) {
                    activity?.runOnUiThread { showToast("$text 未成功执行") }
                }
            })
        }

        override fun onRecording(data: ByteArray?, size: Int) {}
        override fun onConnect() {}
        override fun onVoiceBegin() {}
        override fun onConnectFailed() {}
        override fun onRecordEnd() {}
        override fun onVoiceNoFound() {}
        override fun onDisconnect() {}
        override fun onRecordStart() {}
        override fun onVoiceEnd() {}
        // Clears the pressed state set by the voice button's long-click handler. Once the
        // fragment's view is gone, view is null and nothing happens.
        override fun onFinish() {
            activity?.runOnUiThread { view?.findViewById<ImageButton>(R.id.btn_voice)?.isPressed = false }
        }
    }

    private val deviceListener: DeviceController = object : DeviceController {
        // Ignored in edit mode, because notifyDeviceChanged would reload and re-sort devItems
        // under the user's drag. setDeviceState returns null for a device it does not know, and
        // then nothing is redrawn.
        override fun dispatchFlag(deviceId: String, isOnline: Boolean) {
            if (devAdapter.isEditMode) {
                return
            }
            LogUtil.debug(logTag, "==onDeviceOnlineChanged did:$deviceId isOnline:$isOnline===")
            val device = DeviceManager.instance.setDeviceState(deviceId, isOnline)
                    ?: return
            notifyDeviceChanged(device)
        }

        // Only asks DeviceManager to reload the current house's devices. This callback does not
        // touch devItems or the adapter.
        override fun dispatchEvent(device: Device) {
            LogUtil.debug(logTag, "==onNewDeviceAdd :$device===")
            DeviceManager.instance.loadDevicesForHouse(HouseManager.instance.getCurrentHouseId())
        }

        // Reloads both devices and scenes for the current house, since a scene's actions refer to
        // devices by id, as refreshSceneList's findFullDevice check shows.
        override fun dispatchMessage(deviceId: String) {
            LogUtil.debug(logTag, "==onDeviceDelete did :$deviceId===")
            DeviceManager.instance.loadDevicesForHouse(HouseManager.instance.getCurrentHouseId())
            SceneManager.instance.loadSceneList(HouseManager.instance.getCurrentHouseId())
        }

        override fun dispatchMessageWithValue(deviceId: String, aliasName: String) {
            // Runs before the edit-mode check, so the full list is reloaded even while sorting.
            // Only the in-memory rename and the redraw are skipped.
            DeviceManager.instance.loadFullDeviceList(HouseManager.instance.getCurrentHouseId())
            if (devAdapter.isEditMode) {
                return
            }
            LogUtil.debug(logTag, "==onDeviceAliasNameChanged did:$deviceId aliasName:$aliasName===")
            val device = DeviceManager.instance.renameDevice(deviceId, aliasName)
                    ?: return
            notifyDeviceChanged(device)
        }

        // Same pattern as dispatchFlag: skipped in edit mode, and dropped when updateDeviceStatus
        // returns null for an unknown device.
        override fun dispatchMessageWithParams(deviceId: String, status: Map<String, String>) {
            if (devAdapter.isEditMode) {
                return
            }
            LogUtil.debug(logTag, "==onDeviceStatusChanged did:$deviceId status:${status.toString()}===")
            val device = DeviceManager.instance.updateDeviceStatus(deviceId, status)
                    ?: return
            notifyDeviceChanged(device)
        }
    }

    /**
     * Callers notify the adapter after this returns. This method only refills devItems and
     * devPositions and toggles the empty layout.
     */
    private fun loadDeviceList(filter: Boolean, homeId: String) {
        filterByHome = filter
        currentHomeId = homeId
        devItems.clear()
        devPositions.clear()
        var list: List<Device2> = arrayListOf()
        // filter=false gives every device. filter=true with allRoomsId gives the online-device
        // list. Any other id gives that room's devices in the current house.
        if (filter) {
            list = if (homeId == allRoomsId) {
                DeviceManager.instance.getOnlineDevices()
            } else {
                DeviceManager.instance.getDevicesByRoom(HouseManager.instance.getCurrentHouseId(), homeId)
            }
        } else {
            DeviceManager.instance.getDevices();
            list = DeviceManager.instance.getDevices()!!;
        }
        devItems.addAll(list)
        // With no devices, the add-device layout replaces the list, and devPositions stays empty.
        if (devItems.size <= 0) {
            val vbl = view?.findViewById<VerticalButtonLayout>(R.id.vbl_add_device)
            vbl?.visibility = View.VISIBLE
            devRecyclerView.visibility = View.GONE
        } else {
            if (devItems.size > 1) {
                // Descending by numeric position. For example, positions "3", "10", "7" become
                // "10", "7", "3", and devPositions is then ["10", "7", "3"].
                devItems.sortWith(DeviceKeyDescComparator())
            }
            for (item: Device2 in devItems) {
                devPositions.add(item.position)
            }
            devPositions.reversed();
            val vbl = view?.findViewById<VerticalButtonLayout>(R.id.vbl_add_device)
            vbl?.visibility = View.GONE
            devRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Must run before the popup can be dismissed or opened, since both animators are lateinit and
     * are used by the dismiss listener and by onClick.
     */
    private fun loadAnimations() {
        clockwiseAnim = AnimatorInflater.loadAnimator(context, R.animator.rotation_clockwise_anim) as AnimatorSet
        antiClockwiseAnim = AnimatorInflater.loadAnimator(context, R.animator.rotation_anti_clockwise_anim) as AnimatorSet
    }

    private fun initPopupWindow() {
        popupWindow = PopupWindow(context)
        popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_home, null)
        popupWindow!!.contentView = popupView
        // A fixed 120 by 160 dp size, converted to pixels for the current screen density.
        popupWindow!!.width = DensityUtil.dpToPx(context, 120f)
        popupWindow!!.height = DensityUtil.dpToPx(context, 160f)
        popupWindow!!.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.white_popup_shape))
        // Each dismissal, whatever its cause, rotates the house indicator back.
        popupWindow!!.setOnDismissListener {
            antiClockwiseAnim.setTarget(view?.findViewById<ImageView>(R.id.homeIndicator))
            antiClockwiseAnim.start()
            Log.v(logTag, "--- menupop isShow --- ${popupWindow!!.isShowing}")
        }
    }

    /**
     * Requires initPopupWindow to have run, because popupView is lateinit and popupWindow is
     * unwrapped with !!.
     */
    private fun refreshHomeList() {
        requireView().findViewById<TextView>(R.id.tv_select_home).text = HouseManager.instance.getHouseName(HouseManager.instance.getCurrentHouseId())
        popupView.findViewById<RecyclerView>(R.id.homeList).layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        val houseList = HouseManager.instance.getHouses()!!
        val adapter = HomeListAdapter(houseList, popupWindow!!)
        popupView.findViewById<RecyclerView>(R.id.homeList).adapter = adapter
        popupView.findViewById<RecyclerView>(R.id.homeList).isNestedScrollingEnabled = false;
        popupView.findViewById<RecyclerView>(R.id.homeList).setHasFixedSize(true);
        popupView.findViewById<RecyclerView>(R.id.homeList).isFocusable = false;
        adapter.setListener(object : HomeListAdapter.OnItemClickListener {
            override fun onItemSelected(position: Int) {
                // Re-reads the house list at click time, so the position indexes the current list
                // and not the one the adapter was built with.
                val houses = HouseManager.instance.getHouses()!!
                val house = houses[position]
                val tv: TextView = requireView().findViewById(R.id.tv_select_home)
                tv.text = house.houseName
                // Switching house updates the title at once, then starts a data sync and
                // re-initialises voice for the new house. The lists are rebuilt by the events that
                // follow.
                HouseManager.instance.setCurrentHouseId(house.houseId)
                InitManager.getInstance().syncData()
                InitManager.getInstance().initVoice();
            }
        })
        // The indicator appears only when there is more than one house. onClick likewise opens the
        // popup only in that case.
        if (HouseManager.instance.getHouses().size > 1) {
            requireView().findViewById<ImageView>(R.id.homeIndicator).visibility = View.VISIBLE;
        } else {
            requireView().findViewById<ImageView>(R.id.homeIndicator).visibility = View.GONE;
        }
    }

    /**
     * Builds a new SceneAdapter on every call instead of reusing the old one. loadScenes notifies
     * the previous adapter, if any, before it is replaced.
     */
    private fun refreshSceneList() {
        loadScenes()
        for (s: Scene in sceneItems) {
            LogUtil.debug(logTag, "sceneItem:" + s.sceneName + "--" + s.sceneId + "--" + s.position)
        }
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        sceneAdapter = SceneAdapter(context!!, sceneItems, false)
        requireView().findViewById<RecyclerView>(R.id.sceneRV).adapter = sceneAdapter
        requireView().findViewById<RecyclerView>(R.id.sceneRV).layoutManager = linearLayoutManager

        sceneAdapter?.setListener(object : SceneAdapter.SceneClickListener {
            override fun onSceneClick(view: View, position: Int) {
                LogUtil.debug(logTag, "mSceneItems=$sceneItems")
                // Every scene tap needs a login. Without one, the login flow starts and the tap is
                // dropped.
                if (!presenter!!.isLogin2()) {
                    presenter!!.login()
                    return
                }
                val scene = sceneItems[position]
                val intent = Intent(activity, SceneActivity::class.java)
                var hasDev = false
                // hasDev becomes true when at least one device in the scene's actions is still
                // known to DeviceManager.
                val actionItems = scene.actions.deviceControl
                if (actionItems != null) {
                    for (item: Scene.DeviceControlItem in actionItems) {
                        val dev = DeviceManager.instance.findFullDevice(item.deviceId)
                        if (dev != null) {
                            hasDev = true
                        }
                    }
                }
                val sceneItem = sceneItems[position]
                // The entry that loadScenes always appends last opens the scene manager instead of
                // any single scene.
                if (sceneItem.sceneName == "全部") {
                    intent.putExtra("type", SceneActivity.getTypeManager())
                } else {
                    // A scene with no device actions, or none whose devices still exist, opens in
                    // the editor for that sceneId instead of running.
                    if (scene.actions.deviceControl.isNullOrEmpty() or !hasDev) {
                        intent.putExtra("type", SceneActivity.getTypeEdit())
                        intent.putExtra("sceneId", scene.sceneId)
                    } else {
                        // The loading state is shown on the tapped item's SceneView until
                        // runScene reports back.
                        val sceneView = view.findViewById<SceneView>(R.id.sceneView)
                        // The loading state is set at once. The callbacks switch it to success or
                        // failure on the UI thread.
                        sceneView.setState(SceneView.State.STATE_LOADING)
                        SceneManager.instance.runScene(HouseManager.instance.getCurrentHouseId(), scene.sceneId, object : StringCallback {
                            override fun onSuccess(data: String) {
                                activity?.runOnUiThread {
                                    sceneView?.setState(SceneView.State.STATE_SUCCESS)
                                }
                            }

                            override fun onError(errorCode: Int) {
                                LogUtil.debug(logTag, "==" + scene.sceneName + " 模式执行失败: " + errorCode + "===")
                                activity?.runOnUiThread {
                                    showToast(scene.sceneName + " 未成功执行")
                                    sceneView?.setState(SceneView.State.STATE_FAIL)
                                }
                            }
                        })
                        // Returns so that running a scene does not also open SceneActivity.
                        return
                    }

                }
                startActivity(intent)
            }
        })
    }

    /**
     * Rebuilds both the tab list and the pager pages in the same order, so tab position equals
     * page index. For example, 2 rooms plus online devices give 4 tabs and 4 pages.
     */
    private fun refreshRoomList() {
        val allRoom = Room()
        allRoom.roomName = "我的设备";
        roomList = ArrayList()
        roomList.addAll(RoomManager.instance.getAllRooms())
        roomList.add(0, allRoom)
        // The shared tab exists only while getOnlineDevices is non-empty. The matching page is
        // added under the same condition below.
        if (DeviceManager.instance.getOnlineDevices().size > 0) {
            val shareRoom = Room()
            shareRoom.roomName = "共享"
            shareRoom.roomId = allRoomsId
            roomList.add(shareRoom)
        }
        roomAdapter = RoomAdapter(roomList, context!!)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<CustomRecycleView>(R.id.roomRecyclerView).adapter = roomAdapter
        requireView().findViewById<CustomRecycleView>(R.id.roomRecyclerView).layoutManager = layoutManager
        pageViews.clear()
        pageViews.add(devRecyclerView)
        for (item: Room in RoomManager.instance.getAllRooms()) {
            addDevicePage()
        }
        if (DeviceManager.instance.getOnlineDevices().size > 0) {
            addDevicePage()
        }
        viewPagerAdapter.notifyDataSetChanged()
        setupViewPager()
        requireView().findViewById<TextView>(R.id.nearbyTv).setOnClickListener(this)
        roomAdapter!!.setListener(object : RoomAdapter.OnTabFocusListener {
            override fun onTabFocused(view: View, position: Int) {
                LogUtil.debug(logTag, "room select :" + position)
                if (position != requireView().findViewById<CustomViewPager>(R.id.dev_cvp).currentItem) {
                    requireView().findViewById<CustomViewPager>(R.id.dev_cvp).currentItem = position
                }
                val room = roomList[position]
                // Tab 0 shows all devices. Any other tab filters by its roomId, and the shared
                // tab's allRoomsId selects the online-device list.
                if (position == 0) {
                    setupDevices(false, "")
                } else {
                    setupDevices(true, room.roomId)
                }
                selectedRoomIndex = position
                // Redraws the shared adapter, so whichever page is showing picks up the refilled
                // devItems.
                devAdapter.notifyDataSetChanged()
                try {
                    // Centers the tab after a 200 ms delay. The view is looked up again because
                    // the fragment's view may be gone by then, and centering is skipped when the
                    // tab list has no children.
                    Handler().postDelayed({
                        val roomRecyclerView = this@HomeFragment.view?.findViewById<CustomRecycleView>(R.id.roomRecyclerView)
                        if (roomRecyclerView != null) {
                            if (roomRecyclerView.childCount > 0) {
                                roomRecyclerView.centerItem(position)
                            }
                        }
                    }, 200)
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Each page gets its own DragRecyclerView and two-column layout manager. All pages share
     * devAdapter and dragCallback, so they all show devItems.
     */
    private fun addDevicePage() {
        val gridLayoutManager = DeagRecyclerManager(context!!, 2)
        val pageView = DragRecyclerView(context!!)
        pageView.adapter = devAdapter;
        pageView.layoutManager = gridLayoutManager;
        pageView.setDragEnabled(true)
                ?.setSwipeEnabled(true)
                ?.setDragAdapter(devAdapter)
                ?.setDragCallback(dragCallback)
        pageViews.add(pageView)
    }

    private fun setupViewPager() {
        // Starts on page 0, which matches tab 0, the all-devices view that setupDevices(false, "")
        // loads.
        viewPagerAdapter.setViews(pageViews);
        requireView().findViewById<CustomViewPager>(R.id.dev_cvp).adapter = viewPagerAdapter;
        requireView().findViewById<CustomViewPager>(R.id.dev_cvp).currentItem = 0
        requireView().findViewById<CustomViewPager>(R.id.dev_cvp).setScanScroll(true);
        requireView().findViewById<CustomViewPager>(R.id.dev_cvp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                LogUtil.debug(logTag, "select position:" + position)
                try {
                    // Posted to the main looper so the tab highlight follows a swipe after the
                    // pager finishes its selection pass.
                    Handler().post {
                        roomAdapter!!.setSelectedPosition(position)
                        roomAdapter!!.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * Each attached child of devRecyclerView must be a RelativeLayout with an img_delete view, or
     * the cast or lookup fails. Only items currently laid out are changed.
     */
    private fun showSortButtons() {
        for (i in 0 until devRecyclerView.childCount) {
            val item: RelativeLayout = devRecyclerView.getChildAt(i) as RelativeLayout
            item.findViewById<ImageView>(R.id.img_delete).visibility = View.VISIBLE
        }
        requireView().findViewById<Button>(R.id.btn_finished).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.view_header).visibility = View.VISIBLE
    }

    private fun loadScenes() {
        sceneItems.clear()
        // Manual scenes are sorted by descending numeric position. A position that is not a whole
        // number makes toLong throw.
        val scenes: MutableList<Scene> = SceneManager.instance.manualScenes!!
        if (scenes.size > 1) {
            scenes.sortWith(SceneIdDescComparator())
        }
        var count = 0
        for (item: Scene in scenes) {
            // Keeps only the first five sorted scenes. count runs 0 to 4 as items are added, then
            // every later item is skipped, so 7 scenes give 5 entries.
            if (count > 4) continue
            sceneItems.add(item)
            count++
        }


        // Before initialisation, five placeholder scenes for the current house are appended after
        // the real ones.
        if (!InitManager.isInitialized()) {
            LogUtil.debug(logTag, "===not login init default scene===")
            var scene = Scene(HouseManager.instance.getCurrentHouseId(), "回家")
            scene.sceneIcon = "001";
            sceneItems.add(scene)
            scene = Scene(HouseManager.instance.getCurrentHouseId(), "离家")
            scene.sceneIcon = "002";
            sceneItems.add(scene)
            scene = Scene(HouseManager.instance.getCurrentHouseId(), "起床")
            scene.sceneIcon = "003";
            sceneItems.add(scene)
            scene = Scene(HouseManager.instance.getCurrentHouseId(), "睡眠")
            scene.sceneIcon = "004";
            sceneItems.add(scene)
            scene = Scene(HouseManager.instance.getCurrentHouseId(), "观影")
            scene.sceneIcon = "005";
            sceneItems.add(scene)
        }
        // Always appended last. refreshSceneList recognises it by this name and opens the scene
        // manager for it.
        var scene = Scene(HouseManager.instance.getCurrentHouseId(), "全部")
        scene.sceneIcon = "1000";
        sceneItems.add(scene)
        sceneAdapter?.notifyDataSetChanged()
    }

    /**
     * Reloads devItems with the given filter, then rewires the adapter's listeners on each call.
     * The listeners read the fragment's current state rather than captured lists.
     */
    private fun setupDevices(filter: Boolean, homeId: String) {
        loadDeviceList(filter, homeId)
        devAdapter.setItemClickListener(object : DeviceListAdapter.ItemClickListener {
            // A plain item click opens the delete confirmation for the item at that adapter
            // position.
            override fun onItemClick(position: Int, itemView: View) {
                showDeleteDialog(position)
            }
        })
        devAdapter.setDeviceActionListener(object : DeviceListAdapter.DeviceActionListener {
            override fun onDeviceClick(view: View?, deviceInfo: Device2) {
                // Taps are ignored in edit mode, so dragging or deleting never opens a device
                // page.
                if (devAdapter.isEditMode) {
                    return
                }
                val url: StringBuilder = StringBuilder()
                var intent = Intent(context, DeviceDetailActivity::class.java)
                // The page base comes from the downloaded web bundle when it is enabled and its
                // index file exists. Otherwise it is the bundled asset page.
                if (StoragePaths.isEnabled && FileUtil.exists2(StoragePaths.indexHtml)) {
                    url.append(StoragePaths.homeUrl)
                    LogUtil.verbose(logTag, "--- click " + StoragePaths.homeUrl)
                } else {
                    url.append("file:///android_asset/devices/index.html#/")
                    LogUtil.verbose(logTag, "--- click " + "file:///android_asset/devices/index.html#/")
                }
                // The device route is productKey/id after the base. For example, productKey "pk1"
                // and id "d1" give "...index.html#/pk1/d1". An empty key or id shows a toast and
                // opens nothing.
                if (deviceInfo.productKey != "" && deviceInfo.id != "") {
                    url.append(deviceInfo.productKey).append("/").append(deviceInfo.id)
                    LogUtil.verbose(logTag, "--- URL ---" + url)
                    // The WebView is shared. Opening the same product twice loads a blank page
                    // first; a new product is recorded as pageUrl before loading.
                    if (WebViewManager.sInstance.pageUrl == deviceInfo.productKey) {
                        LogUtil.verbose(logTag, "--- Same Router  " + deviceInfo.productKey + " WebView Reset ---")
                        WebViewManager.sInstance.loadBlankPage()
                    } else {
                        WebViewManager.sInstance.pageUrl = deviceInfo.productKey
                    }
                    WebViewManager.sInstance.webView.loadUrl(url.toString())
                    WebViewManager.sInstance.webView.refreshPage();
                    intent.putExtra("devID", deviceInfo.id)
                    startActivity(intent)
                } else {
                    Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "数据为空，设备不可操作", Toast.LENGTH_SHORT).show()
                }
            }

            // A long press enters edit mode the same way a drag start does, but it redraws the
            // whole list.
            override fun onDeviceLongClick(view: View?, deviceInfo: Device2) {
                activity?.runOnUiThread {
                    devAdapter.isEditMode = true
                    showSortButtons()
                    devAdapter.notifyDataSetChanged()
                }
            }
        })
        devAdapter.setItemMovedListener(object : DeviceListAdapter.ItemMovedListener {
            // Positions stay in slot order and are handed out to items by their new order. With
            // devPositions ["10", "7", "3"] and a new order [C, A, B], C gets "10", A gets "7" and
            // B gets "3", and each id and position pair is recorded in devPositionsMap.
            override fun onItemMoved(fromPos: Int, toPos: Int, dataList: List<Device2>) {
                sortMode = true;
                for (d: Device2 in dataList) {
                    val pos = devPositions.get(dataList.indexOf(d))
                    d.position = pos
                    devPositionsMap.put(d.id, d.position)
                }
                devTemps = dataList
            }

        })
        devAdapter.notifyDataSetChanged()
    }


    override fun initView2() {
        // The cast to MainActivity throws if the fragment is hosted anywhere else.
        presenter = (activity as MainActivity).accountPresenter
        presenter?.onViewCreated2()
        // The loading indicator is shown only when data will be synced. onSceneEvent hides it.
        if (InitManager.isInitialized() && NetworkUtils.isNetworkAvailable(context!!)) {
            showLoading()
        }

        val context: Context = context!!
        Glide.with(context).load(R.mipmap.img_home_title_bg).into(requireView().findViewById<ImageView>(R.id.img_header1))

        requireView().findViewById<TextView>(R.id.tv_select_home).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.homeIndicator).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.homeAdd).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.imgMessage).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_finished).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btn_voice).setOnClickListener(this)
        // Voice input runs only while the button is held and the network is up. Returning true
        // consumes the long click, so onClick's stop branch does not also fire for it.
        requireView().findViewById<ImageButton>(R.id.btn_voice).setOnLongClickListener {
            if (NetworkUtils.isNetworkAvailable(context)) {
                it.isPressed = true
                LeleVoiceManager.start(BaseApplication.appId, HouseManager.instance.getCurrentHouseId(),
                        AccountManager.instance.token, BaseApplication.isOnline, voiceListener)
            }
            true
        }
        requireView().findViewById<VerticalButtonLayout>(R.id.vbl_add_device)
                .setOnBtnClickListener(object : VerticalButtonLayout.OnBtnClickListener {
                    override fun onButtonClick() {
                        if (!presenter!!.isLogin2()) {
                            presenter!!.login()
                            return
                        }
                        openAddDevice()
                    }
                })
        // The adapter, devItems and devRecyclerView must exist before refreshRoomList and
        // setupDevices, which use them. loadAnimations and initPopupWindow must come before
        // refreshHomeList for the same reason.
        viewPagerAdapter = DevicesPageAdapter();
        devTemps = ArrayList()
        devItems = ArrayList()
        devAdapter = DeviceListAdapter(devItems, context!!)
        devRecyclerView = DragRecyclerView(context!!)
        val gridLayoutManager = DeagRecyclerManager(context!!, 2)
        devRecyclerView.adapter = devAdapter
        devRecyclerView.layoutManager = gridLayoutManager;
        devRecyclerView.setDragEnabled(true)
                ?.setSwipeEnabled(true)
                ?.setDragAdapter(devAdapter)
                ?.setDragCallback(dragCallback)
        loadAnimations()
        initPopupWindow()
        refreshHomeList()
        refreshSceneList()
        refreshRoomList()
        setupDevices(false, "")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getAccountEvent(event: AccountEvent) {
        if (event.type == 1 && event.errorCode == 0) {
            return
        }
        if (event.type == 2 && event.errorCode == 0) {
            refreshHomeList()
            setupDevices(false, "")
            refreshSceneList()
            refreshRoomList()
            return
        }
    }

    override fun initData2() {

    }

    override fun isEventBusEnabled(): Boolean = true

    /**
     * Leaves edit mode without sending anything. sortMode, devTemps and devPositionsMap are left
     * unchanged.
     */
    fun exitSortMode() {
        requireView().findViewById<Button>(R.id.btn_finished).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.view_header).visibility = View.INVISIBLE
        devAdapter.isEditMode = false
        devAdapter.notifyDataSetChanged()
    }

    /**
     * Picks the add-device screen by app id. An id matching none of the three tags opens nothing.
     */
    fun openAddDevice() {
        when (BaseApplication.appId) {
            BaseApplication.alphaTag -> {
                startActivity(DeviceProductActivity.createIntent(context!!))
            }
            BaseApplication.betaTag -> {
                startActivity(DeviceProductActivity.createIntent(context!!))
            }
            BaseApplication.gammaTag -> {
                startActivity(DeviceActivity.createIntent(context!!))
            }
        }
    }

    override fun onClick(v: View?) {
        // Every click needs the network. Every click except the voice button also needs a login.
        if (!NetworkUtils.isNetworkAvailable(context!!)) {
            showToast("网络异常，请稍后重试！")
            return
        }
        if (v!!.id != requireView().findViewById<ImageButton>(R.id.btn_voice).id) {
            if (!presenter!!.isLogin2()) {
                presenter!!.login()
                return
            }
        }
        // Views are matched by identity against fresh lookups. Tapping the title or the indicator
        // toggles the house popup.
        if (v === requireView().findViewById<TextView>(R.id.tv_select_home) || v === requireView().findViewById<ImageView>(R.id.homeIndicator)) {
            LogUtil.verbose(logTag, "--- onClick isShow --- ${popupWindow!!.isShowing}")
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            } else if (!popupWindow!!.isShowing) {
                if (HouseManager.instance.getHouses().size > 1) {
                    clockwiseAnim.setTarget(requireView().findViewById<ImageView>(R.id.homeIndicator))
                    clockwiseAnim.start()
                    // Opens only when there is more than one house. It drops below the title with
                    // a 10 dp gap while the indicator rotates.
                    popupWindow!!.showAsDropDown(requireView().findViewById<TextView>(R.id.tv_select_home), 0, DensityUtil.dpToPx(context, 10f))
                }
            }

        } else if (v === requireView().findViewById<TextView>(R.id.nearbyTv)) {
            LogUtil.verbose(logTag, "--- onClick nearbyTextView---")
            val intent = Intent(activity, NearbyActivity::class.java)
            startActivity(intent)
        } else if (v === requireView().findViewById<FrameLayout>(R.id.homeAdd)) {
            openAddDevice()
        } else if (v === requireView().findViewById<FrameLayout>(R.id.imgMessage)) {
            val intent = Intent(activity, MessageActivity::class.java)
            startActivity(intent)
        } else if (v === requireView().findViewById<Button>(R.id.btn_finished)) {
            LogUtil.debug(logTag, "==btn_finished click====")
            // Outside sortMode, nothing moved, so finishing only leaves edit mode without a
            // request.
            if (sortMode) {
                LogUtil.debug(logTag, "==device sort mDevicesPositionsMap: $devPositionsMap ")
                DeviceManager.instance.sortDevices(devPositionsMap, object : RoomRequest {
                    override fun onRequestDone() {
                        LogUtil.debug(logTag, "==device sort success")
                        activity?.runOnUiThread {
                            sortMode = false
                            // On success the reordered list is stored as either room devices or
                            // all devices, following the filter of the current view.
                            if (filterByHome) {
                                DeviceManager.instance.setRoomDevices(devTemps)
                            } else {
                                DeviceManager.instance.setDevices(devTemps)
                            }
                            requireView().findViewById<Button>(R.id.btn_finished).visibility = View.INVISIBLE
                            requireView().findViewById<View>(R.id.view_header).visibility = View.INVISIBLE
                            devAdapter.isEditMode = false
                            devAdapter.notifyDataSetChanged()
                        }

                    }

                    // On failure edit mode ends, but sortMode stays true and devPositionsMap keeps
                    // its entries, so the next finished tap sends them again.
                    override fun onError(errorCode: Int) {
                        LogUtil.debug(logTag, "==device sort error: $errorCode==")
                        activity?.runOnUiThread {
                            requireView().findViewById<Button>(R.id.btn_finished).visibility = View.INVISIBLE
                            requireView().findViewById<View>(R.id.view_header).visibility = View.INVISIBLE
                            devAdapter.isEditMode = false
                            devAdapter.notifyDataSetChanged()
                        }

                    }

                })
            } else {
                requireView().findViewById<Button>(R.id.btn_finished).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.view_header).visibility = View.INVISIBLE
                devAdapter.isEditMode = false
                devAdapter.notifyDataSetChanged()
            }
        } else if (v === requireView().findViewById<ImageButton>(R.id.btn_voice)) {
            // A short tap stops any voice session and shows a hint that input needs a long press.
            requireView().findViewById<ImageButton>(R.id.btn_voice).isPressed = false
            showToast("长按进行语音输入")
            LeleVoiceManager.stop()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        // Registers for SDK device callbacks when the view is created. The matching unregister
        // happens in onDestroy.
        ElinkSdk.deviceService.registerController(deviceListener)
        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
        ElinkSdk.deviceService.unregisterController(deviceListener)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceEvent(event: SceneDetailEvent) {
        LogUtil.debug(logTag, "onDeviceEvent()")
        if (event.errorCode == 0 && event.houseId == HouseManager.instance.getCurrentHouseId()) {
            setupDevices(filterByHome, currentHomeId)
            refreshRoomList()
        }
    }

    class DeviceKeyDescComparator<T> : Comparator<T> {
        /**
         * Compares o2 against o1, which gives descending order. Positions are compared as numbers,
         * so 10 comes before 9; a non-numeric position sorts last. Each element must be a Device2 or
         * the cast throws.
         */
        override fun compare(o1: T, o2: T): Int = compareValues((o2 as Device2).position.toLongOrNull(), (o1 as Device2).position.toLongOrNull())
    }

    class SceneIdDescComparator<T> : Comparator<T> {
        /**
         * Descending by numeric position, like DeviceKeyDescComparator, except that toLong throws
         * on a position that is not numeric.
         */
        override fun compare(o1: T, o2: T): Int = compareValues((o2 as Scene).position.toLong(), (o1 as Scene).position.toLong())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHouseEvent(event: DeviceEvent) {
        LogUtil.debug(logTag, "onHouseEvent")
        // Only a successful type 4 event refreshes the house title, the popup list and the
        // indicator.
        if (event.type == 4 && event.status == 0) {
            refreshHomeList()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceListChangeEvent(event: DeviceListChangeEvent) {
        // Any device list change rebuilds the scene row, since refreshSceneList checks scenes
        // against current devices.
        refreshSceneList()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSceneEvent(event: SceneEvent) {
        // Hides the loading indicator 400 ms after any scene event, whatever its type or outcome.
        Handler().postDelayed({
            hideLoading()
        }, 400);
        if (event.type == 4 && event.errorCode == 0) {
            refreshSceneList()
            return;
        }
        if (event.type == 3 && event.errorCode == 0) {
            // Type 3 only asks SceneManager to reload. Types 1, 2 and 4 redraw the row from what
            // the manager already holds.
            SceneManager.instance.loadSceneList(HouseManager.instance.getCurrentHouseId())
            return;
        }
        if (event.type == 1 && event.errorCode == 0) {
            refreshSceneList()
            return;
        }
        if (event.type == 2 && event.errorCode == 0) {
            refreshSceneList()
            return;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomEvent(event: ShareEvent) {
        LogUtil.debug(logTag, "onRoomEvent()")
        // For the current house, a successful type 4 event rebuilds the tabs from RoomManager. Any
        // other successful event asks RoomManager to reload rooms first.
        if (event.type == 4 && event.errorCode == 0 && event.houseId == HouseManager.instance.getCurrentHouseId()) {
            refreshRoomList()
            return;
        } else if (event.errorCode == 0 && event.houseId == HouseManager.instance.getCurrentHouseId()) {
            RoomManager.instance.loadRooms(HouseManager.instance.getCurrentHouseId())
            return
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Opens the scanner only when the matching request's first permission was granted.
        if (requestCode == cameraRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(Intent(activity, CustomCaptureActivity::class.java))
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.debug(logTag, "setUserVisibleHint:" + isVisibleToUser);
        val pop = popupWindow;
        // Hiding the fragment closes the house popup, which also runs its dismiss animation.
        if (!isVisibleToUser && pop != null) {
            if (pop.isShowing) {
                pop.dismiss()
            }
        }
        // On return, the tab highlight is reset to selectedRoomIndex, since the adapter may have
        // been redrawn while hidden.
        if (isVisibleToUser && roomAdapter != null) {
            activity?.runOnUiThread {
                roomAdapter!!.setSelectedPosition(selectedRoomIndex)
                roomAdapter!!.notifyDataSetChanged()
            }

        }
    }


}
