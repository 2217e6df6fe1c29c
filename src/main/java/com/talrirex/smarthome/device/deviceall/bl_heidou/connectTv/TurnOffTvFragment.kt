/*
 * Shows a TV turn-off screen whose back arrow returns through the host DeviceActivity. Its
 * turn-off button pushes a new ConfigurationTvFragment as the next content screen.
 */
package com.talrirex.smarthome.device.deviceall.bl_heidou.connectTv

import android.view.View
import android.widget.Button
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.device.DeviceActivity

class TurnOffTvFragment : BaseFragment(R.layout.fragment_turn_off_tv), View.OnClickListener {

    override fun initView2() {
        var ab_turn_value = findCachedView(R.id.ab_turn_off_tv)
        val left_arrow: View? = (ab_turn_value as CustomizedActionBar).getLeftArrow()
        left_arrow?.setOnClickListener(this)

        var btn_tv_turnoff = findCachedView(R.id.btn_tv_turnoff)
        (btn_tv_turnoff as Button).setOnClickListener(this)
    }

    override fun initData2() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onClick(v: View?) {

        // The host must be a DeviceActivity for either branch's cast to succeed.
        if (v == (findCachedView(R.id.ab_turn_off_tv) as CustomizedActionBar).getLeftArrow()) {
            (activity as DeviceActivity).onBackPressed()
        } else if (v == findCachedView(R.id.btn_tv_turnoff)) {
            (activity as DeviceActivity).pushContentFragment(ConfigurationTvFragment())
        }
    }

}
