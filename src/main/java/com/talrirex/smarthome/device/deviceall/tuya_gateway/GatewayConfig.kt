/*
 * Shows three fixed, numbered preparation steps for adding a gateway, then moves on to the
 * configuring screen. initView2 refills the tips list and passes it to addTips, which adds one
 * TextView per entry to ly_tips. Tapping the retry button pushes GatewayConfiging, and the back
 * arrow goes back.
 */
package com.talrirex.smarthome.device.deviceall.tuya_gateway

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.DensityUtil

/**
 * 功能描述：涂鸦网关添加界面
 */
class GatewayConfig : BaseFragment(R.layout.fragment_tuya_gateway_config) {

    private val tag = "GatewayConfig"
    /**
     * Kept as a field and refilled each time initView2 runs.
     */
    private var tips = mutableListOf<String>()

    /**
     * 添加设备配网提示
     */
    private fun addTips(tips: List<String>) {
        val N = tips.size
        for (i in 0 until N) {
            val tip_text = TextView(context)
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            tip_text.setTextColor(Color.parseColor("#999999"))
            tip_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tip_text.text = tips[i]
            // Only tips after the first get a 15dp top margin, so the gaps fall between tips and
            // none sits above the first one.
            if (i != 0) {
                layoutParams.topMargin = DensityUtil.dpToPx(context, 15f)
            }
            // The container is looked up again on every pass, and each tip is added in list order.
            val tips_text = requireView().findViewById<LinearLayout>(R.id.ly_tips)
            tips_text.addView(tip_text, layoutParams)
        }
    }

    override fun initView2() {
        requireView().findViewById<TextView>(R.id.btn_retry).setOnClickListener(this)
        requireView().findViewById<CustomizedActionBar>(R.id.connect_title).getLeftArrow()?.setOnClickListener(this)
        // Cleared first so that running initView2 again does not add the three steps twice to the
        // list.
        tips.clear()
        tips.add("1.请将网关连接电源，并通过网线与家庭2.4GHz频段路由器相连")
        tips.add("2.确认网关指示灯（绿灯）常亮")
        tips.add("3.确保手机与网关在同一局域网络下")
        addTips(tips)
    }

    override fun initData2() {}

    override fun onClick(v: View?) {
        if (v == requireView().findViewById<TextView>(R.id.btn_retry)) {
            (activity as BaseActivity).pushContentFragment(GatewayConfiging())
        } else if(v == requireView().findViewById<CustomizedActionBar>(R.id.connect_title).getLeftArrow()){
            (activity as BaseActivity).onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
