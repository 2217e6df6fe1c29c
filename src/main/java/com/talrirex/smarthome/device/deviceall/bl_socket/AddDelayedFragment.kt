/*
 * Shows the add-delay screen for the socket with fixed values. initView2 styles the action bar's
 * right menu as a green "finished" button and routes it and the back arrow to onClick. It fills
 * both delay texts with preset durations and sets both switches to OPEN. Pressing finish only
 * shows a toast; nothing is read back from the switches or texts.
 */
package com.talrirex.smarthome.device.deviceall.bl_socket

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.widget.SwitchButton

class AddDelayedFragment :
    BaseFragment(R.layout.fragment_add_delayed_fragment),
    View.OnClickListener {
    override fun initView2() {
        // Every bar lookup below goes through findCachedView with the same id, so each step
        // receives the same action bar.
        var left_arrow = (findCachedView(R.id.ab_add_delayed) as CustomizedActionBar).getLeftArrow()
        left_arrow?.setOnClickListener(this)
        ((findCachedView(R.id.ab_add_delayed) as CustomizedActionBar?)?.getRightMenu() as TextView).setText(
            R.string.button_finished
        )
        ((findCachedView(R.id.ab_add_delayed) as CustomizedActionBar).getRightMenu() as TextView).setTextColor(
            Color.parseColor("#249723")
        )
        (findCachedView(R.id.ab_add_delayed) as CustomizedActionBar).getRightMenu()?.visibility =
            View.VISIBLE
        (findCachedView(R.id.ab_add_delayed) as CustomizedActionBar).getRightMenu()?.setOnClickListener(
            this
        )
        (findCachedView(R.id.tv_delayed_open) as TextView).setText("1小时30分钟")
        (findCachedView(R.id.tv_delayed_close) as TextView).setText("2小时30分钟")
        (findCachedView(R.id.swicth_open) as SwitchButton).setState(SwitchButton.State.OPEN)
        (findCachedView(R.id.swicth_close) as SwitchButton).setState(SwitchButton.State.OPEN)
    }

    /**
     * Left as declared.
     */
    override fun initData2() {
        TODO("not implemented")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onClick(v: View?) {

        // The back arrow hands navigation to the host DeviceActivity; the right menu, made visible
        // in initView2, shows the completion toast.
        if (v == (findCachedView(R.id.ab_add_delayed) as CustomizedActionBar).getLeftArrow()) {
            (activity as DeviceActivity).onBackPressed()
        } else if (v == (findCachedView(R.id.ab_add_delayed) as CustomizedActionBar).getRightMenu()) {
            showToast("完成")
        }
    }

}
