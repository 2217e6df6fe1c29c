package com.talrirex.smarthome.mine.fragment.feedback

import android.view.View
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.myhome.MyHomeActivity
import kotlinx.android.synthetic.main.fragment_custom_service.*

/**
 * 客服: how to reach customer service, opened from the help screen's right menu.
 */
class CustomServiceFragment : BaseFragment(R.layout.fragment_custom_service) {

    override fun initView2() {
        ab_custom_service.setTitle(getString(R.string.custom_service))
        ab_custom_service.getLeftArrow()?.setOnClickListener(this)
    }

    override fun initData2() {
        tv_custom_service.text = getString(R.string.custom_service_contact)
    }

    override fun onClick(view: View?) {
        if (view == ab_custom_service.getLeftArrow()) {
            (activity as MyHomeActivity).onBackPressed()
        }
    }
}
