/*
 * Collects what a share needs in onCreate (the chosen friend, the share type and the serialized
 * device list from the arguments), then lets the user confirm a target and send the share. On
 * confirm, a friend with a userId is shared to directly; otherwise the typed phone number goes to
 * UserManager, and the uid comes back later as a UserEvent that continues into shareToUser.
 * shareToUser picks the permission from the radio group and hands the device ids to
 * ShareDeviceManager. A successful ShareDeviceEvent then swaps the activity's content fragment
 * once, guarded by navigated.
 */
package com.talrirex.smarthome.share.device

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.bumptech.glide.Glide
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.SharedPermission
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.ShareDeviceManager
import com.talrirex.smarthome.manager.UserManager
import com.talrirex.smarthome.manager.event.ShareDeviceEvent
import com.talrirex.smarthome.manager.event.UserEvent
import com.talrirex.smarthome.share.ShareDeviceActivity
import com.talrirex.smarthome.share.model.ShareDeviceModel
import com.talrirex.smarthome.share.model.ShareSelectFriendsModel
import com.talrirex.smarthome.share.scene.ShareSceneFragment

import kotlinx.android.synthetic.main.fragment_share_setting.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareSettingFragment : BaseFragment(R.layout.fragment_share_setting),View.OnClickListener {

    private val TAG: String = "ShareSettingFragment"

    private var shareFriend: ShareSelectFriendsModel? = null
    /**
     * Null only when the fragment has no arguments; with a Bundle lacking "shareType", getInt
     * yields 0.
     */
    private var shareType: Int? = null
    /**
     * Stays empty when no "devices" argument is given, so shareToUser then sends an empty id list.
     */
    private var shareDevices: List<ShareDeviceModel> = ArrayList()
    /**
     * Set on the first successful share event so that repeated successes replace the content
     * fragment only once.
     */
    private var navigated = false

    override fun isEventBusEnabled(): Boolean {

        return true

    }

    override fun initView2() {
        //1. 页面 header初始化
        ab_share_setting.getLeftArrow()?.setOnClickListener(this)
        btn_confirm.setOnClickListener(this)

        // Both shareFriend and its icon must be non-null here, otherwise the !! throws, so the
        // "data" argument is required.
        Glide.with(context!!)
            .load(shareFriend?.icon!!)
            .into(img_friends_icon)

        //该分享类型不显示权限选择
        if (shareType == ShareDeviceActivity.deviceShareType) {
            rg_permission.visibility = View.GONE
            tv_select_permission.visibility = View.GONE
        }

        editText.setInputType(InputType.TYPE_CLASS_PHONE)
        // Caps input at 30 characters for the phone number typed when the friend has no userId.
        editText.setInputCount(30)
        editText.editView.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Confirm stays usable only while the field holds text.
                btn_confirm.isEnabled = s!!.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    override fun initData2() {
        // A known userId is shown and locked, and onClick then takes the direct-share branch
        // instead of the phone lookup.
        shareFriend?.userId?.let {
            editText.setText(it)
            editText.isEnabled = false
        }

    }

    override fun onClick(view: View?) {
        if (view == ab_share_setting.getLeftArrow()) {
            (activity as BaseActivity).onBackPressed()
        } else if (view == btn_confirm) {
            // Covers both a null and an empty userId; the lookup answers asynchronously through
            // onUserEvent.
            if (TextUtils.isEmpty(shareFriend?.userId)){
                val phone = editText.text
                UserManager.getInstance().queryUidByPhone(phone)
            }else{
                shareToUser(shareFriend!!.userId!!)
            }
        }

    }
    private fun shareToUser(toUid:String) {
        // Only rb_left grants control; any other checked button, or none (id -1), gives view-only.
        val type = if (rg_permission.checkedRadioButtonId == R.id.rb_left) SharedPermission.DEVICE_VISIBLE_CONTROL else SharedPermission.DEVICE_VISIBLE
        LogUtil.debug(TAG,"需要共享的设备列表："+shareDevices)
        // Entries for which fromJson or deviceId yields null are dropped, so the list can be
        // shorter than shareDevices.
        val deviceIds =
            shareDevices.mapNotNull { Device.fromJson(it.device)?.deviceId }
        if (shareType == ShareDeviceActivity.sceneShareType) {
            // Scene handles carry the sceneId as their elinkId.
            ShareDeviceManager.getInstance().shareScenes(toUid, deviceIds, type)
        } else {
            ShareDeviceManager.getInstance().shareDevices(toUid, deviceIds, type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getParcelable<ShareSelectFriendsModel>("data")?.let {
            this@ShareSettingFragment.shareFriend = it
        }

        shareType = arguments?.getInt("shareType")

        arguments?.getSerializable("devices")?.let {
            // The cast is unchecked, so a Serializable that is not a list throws
            // ClassCastException here.
            shareDevices = it as MutableList<ShareDeviceModel>
        }

        LogUtil.debug(TAG,"mShareFriendData=${shareFriend},mType=${shareType},mShareDevice=${shareDevices}")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceShareEvent(event: ShareDeviceEvent) {
        LogUtil.debug(TAG,"onDeviceShareEvent---${event}")
        // Only type 1 is acted on; other event types are logged and ignored.
        when (event.type) {
            1 -> {
                // A failure leaves navigated false, so the user can press confirm again and still
                // navigate after a later success.
                if (event.errorCode != 0) {
                    showToast("分享失败,errorCode:${event.errorCode}")
                } else if (!navigated) {
                    navigated = true
                    // Scene sharing returns to the scene share list, device sharing to the main screen.
                    (activity as ShareDeviceActivity).replaceContentFragment(
                        if (shareType == ShareDeviceActivity.sceneShareType) ShareSceneFragment() else ShareDeviceMainFragment())
                }
            }
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserEvent) {
        LogUtil.debug(TAG,"onUserEvent---${event}")
        when (event.type) {
            1 -> {
                // A nonzero code means the phone lookup failed, so no share is sent; success takes
                // event.uuid as the target uid.
                if (event.errorCode != 0) {
                    showToast("未找到该用户")
                } else {
                    shareToUser(event.uuid!!)
                }
            }
        }

    }
}
