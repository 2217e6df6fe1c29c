/*
 * Shows the screen after a device has connected. Tapping the finish button shows a toast, and
 * tapping the action bar's back arrow closes the hosting activity. Both views send their clicks to
 * onClick, which tells them apart by comparing the clicked view with a new lookup by id.
 */
package com.talrirex.smarthome.device.adddevice

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar

class ConnectDeviceSuccessFragment : BaseFragment(R.layout.fragment_connect_success) {

    override fun initView2() {
        view!!.findViewById<TextView>(R.id.btn_finished).setOnClickListener(this)
        view!!.findViewById<CustomizedActionBar>(R.id.ab_connect_success).getLeftArrow()?.setOnClickListener(this)
    }

    override fun initData2() {

    }

    override fun onClick(p0: View?) {
        // This is an identity comparison against the view found again by id, and these are the
        // only two views this file registers with the listener.
        if (p0 == view!!.findViewById<TextView>(R.id.btn_finished)) {
            showToast("完成")
        } else if (p0 == view!!.findViewById<CustomizedActionBar>(R.id.ab_connect_success).getLeftArrow()) {
            activity!!.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
