/*
 * Hosts the sharing flow and picks its first fragment from the "type" intent extra. Device sharing
 * with a deviceId looks that device up in the full device list, wraps it as one ShareDeviceModel
 * and opens ShareSelectFriendsFragment directly. Without a deviceId it opens
 * ShareDeviceMainFragment, whose scan scrolling registered TouchListeners control on each
 * dispatched touch. Any other type opens ShareSceneFragment.
 */
package com.talrirex.smarthome.share

import android.os.Bundle
import android.view.MotionEvent
import android.widget.Toast
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.share.device.ShareDeviceMainFragment
import com.talrirex.smarthome.share.device.ShareSelectFriendsFragment
import com.talrirex.smarthome.share.model.ShareDeviceModel
import com.talrirex.smarthome.share.scene.ShareSceneFragment

class ShareDeviceActivity : BaseActivity() {
    companion object {
        /**
         * Compared with the "type" extra; a missing extra gives -1, which does not equal
         * deviceShareType, so onCreate takes the scene branch.
         */
        var deviceShareType: Int = 0
        var sceneShareType: Int = 1
        /** The list type of ReceiveShareAdapter for devices shared with me: it shows the sender. */
        const val TYPE_RECEIVE: Int = 2
    }
    /**
     * Set only when the device branch has no deviceId; otherwise it stays null and touch results
     * are never applied.
     */
    private var shareDeviceMainFragment:ShareDeviceMainFragment?=null
    interface TouchListener {
        fun onTouch(event: MotionEvent): Boolean;
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(getContainerId())
        // Finishing instead of calling super means back from the main device screen closes the
        // activity at once rather than popping the fragment stack.
        if(fragment is ShareDeviceMainFragment){
            finish()
        }else{
            super.onBackPressed()
        }
    }



    fun addTouchListener(listener: TouchListener) {
        touchListeners.add(listener);
    }

    fun removeTouchListener(listener: TouchListener) {
        touchListeners.remove(listener);
    }

    private val touchListeners = arrayListOf<TouchListener>()
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Listeners are only consulted once the main fragment exists
        touchListeners.forEach { listener -> shareDeviceMainFragment?.setScanScrollEnabled(listener.onTouch(ev)) }
        // The event still reaches the normal dispatch whatever the listeners return.
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent();
        var fragment: BaseFragment;
        if (intent.getIntExtra("type", -1) == deviceShareType) {
            if(intent.getStringExtra("deviceId")!=null){
                val deviceId= intent.getStringExtra("deviceId")
                var deviceList = DeviceManager.instance.getFullDeviceList(true);
                // If the list is null or no device has this deviceId, a toast is shown and
                // onCreate returns with no fragment pushed.
                val deviceS=deviceList?.find { it.deviceId==deviceId } ?: run {
                    Toast.makeText(this,"找不到分享设备",Toast.LENGTH_SHORT).show();return
                }
                // ShareSelectFriendsFragment receives this one-item list under "devices" and
                // deviceShareType under "shareType".
                val deviceModel=ShareDeviceModel(deviceS.toJson2(),false)
                val devices= arrayListOf<ShareDeviceModel>()
                devices.add(deviceModel)
                fragment=ShareSelectFriendsFragment();
                val bundle = Bundle()
                bundle.putSerializable("devices", devices)
                bundle.putInt("shareType", deviceShareType)
                fragment.arguments = bundle
                pushContentFragment(fragment)
                return
            }
            shareDeviceMainFragment=ShareDeviceMainFragment()
            fragment = shareDeviceMainFragment!!
        } else {
            fragment = ShareSceneFragment()
        }
        // Reached only by the main device path and the scene path; the deviceId path returns
        // earlier after its own push.
        pushContentFragment(fragment)
    }


}
