/*
 * Shown after a gateway has been added. The finish button drops this screen and opens the product
 * type list. The back arrow closes the whole activity. onCreate reads gatewayDeviceId from the
 * arguments.
 */
package com.talrirex.smarthome.device.deviceall.tuya_gateway

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.device.adddevice.ProductTypeList

/**
 * 功能描述：涂鸦网关添加成功界面
 */
class GatewayConfigFinish : BaseFragment(R.layout.fragment_tuya_gateway_config_finish) {

    private val tag = "GatewayConfigFinish"
    private var gatewayDeviceId: String = ""

    override fun initView2() {
        requireView().findViewById<TextView>(R.id.btn_finished).setOnClickListener(this)
        requireView().findViewById<CustomizedActionBar>(R.id.ab_bind_device_success).getLeftArrow()?.setOnClickListener(this)
    }

    override fun initData2() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if arguments exist but hold no gatewayDeviceId string.
            gatewayDeviceId = it.getString("gatewayDeviceId")!!
        }
    }

    override fun onClick(v: View?) {
        //点击完成按钮，回到产品类型列表
        if (v == requireView().findViewById<TextView>(R.id.btn_finished)) {
            // This screen is popped first, and the product type list is pushed after that.
            popBackStack()
            (activity as BaseActivity).pushContentFragment(ProductTypeList())
        } else if(v == requireView().findViewById<CustomizedActionBar>(R.id.ab_bind_device_success).getLeftArrow()){
            // Closes the whole activity, not just this fragment, and the !! throws if the fragment
            // is no longer attached.
            activity!!.finish()
        }
    }
}
