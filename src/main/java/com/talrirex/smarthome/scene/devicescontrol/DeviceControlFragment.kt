/*
 * Shows the control screen for one device. onCreate stores the DeviceInfo read from the "data"
 * argument. initView2 uses it to title the action bar and registers this fragment as the listener
 * on the bar's left arrow. onClick looks up that arrow again and, only when the clicked view is
 * the arrow, hands the press to the hosting BaseActivity's onBackPressed.
 */
package com.talrirex.smarthome.scene.devicescontrol

import android.os.Bundle
import android.view.View
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.scene.editscene.model.DeviceInfo

class DeviceControlFragment : BaseFragment(R.layout.fragment_device_switch), View.OnClickListener {

    private var deviceInfo: DeviceInfo? = null


    override fun initView2() {


        // The title is set only if onCreate has already stored deviceInfo; with no "data" argument
        // it stays null and the title is left unset here.
        deviceInfo?.let {
            val actionBar = view?.findViewById<CustomizedActionBar>(R.id.ab_device_contol)
            if (actionBar != null) {
                actionBar.setTitle(it.deviceName)
            }
        }

        view!!.findViewById<CustomizedActionBar>(R.id.ab_device_contol)
                .getLeftArrow()?.setOnClickListener(this)

    }

    override fun initData2() {
        TODO("not implemented")
    }

    /**
     * 左边返回箭头的点击事件
     */
    override fun onClick(view: View?) {
        if (view == this.view!!.findViewById<CustomizedActionBar>(R.id.ab_device_contol).getLeftArrow()) {
            (activity as BaseActivity).onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getParcelable<DeviceInfo>("data")?.let {
            deviceInfo = it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
