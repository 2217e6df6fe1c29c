/*
 * Shows the setup step for adding a child device to a gateway, using the gateway id and child uuid
 * that newInstance stores in the arguments. onCreate copies both into fields. initView2 wires the
 * click handlers and passes those fields to DeviceConfigurator.queryGatewaySubDevice, so the
 * arguments must already be read when it runs. A successful reply fills in the device icon,
 * appends the description tip and relabels the next button. The next button then hands the same
 * two ids on to ChildConfigFragment.
 */
package com.talrirex.smarthome.device.deviceall.jd_gateway

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevio.elink.Callback2
import com.talrirex.jdsdk.device.DeviceConfigDesc
import com.talrirex.jdsdk.device.DeviceConfigurator
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.device.DeviceActivity

/**
 * 功能描述：添加网关子设备的配置步骤界面
 */
class ChildStepFragment : BaseFragment(R.layout.fragment_add_new_device) {
    private val tag5 = "ChildStepFragment"
    private var gatewayDid: String = ""
    private var uuid: String=""

    /**
     *
     *  @param tip 配网提示信息
     */
    private fun addTipView(tip: String) {
        // Each call appends a new TextView to ly_tips rather than replacing an earlier one, so a
        // second successful reply would stack a second tip.
        val tip_text = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Adds a 20dp gap above the tip, converted to pixels for the current screen density.
        layoutParams.topMargin = DensityUtil.dpToPx(context, 20f)
        tip_text.text = tip
        tip_text.setTextColor(Color.parseColor("#999999"))
        tip_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // Adds 6 extra pixels between wrapped lines and keeps a line-height multiplier of 1.
        tip_text.setLineSpacing(6f, 1.0f)
        // requireView throws when no view exists, which is why onSuccess checks view for null
        // before calling this.
        val tips = requireView().findViewById<LinearLayout>(R.id.ly_tips)
        tips.addView(tip_text, layoutParams)
    }

    override fun initView2() {
        val leftArrow=requireView().findViewById<CustomizedActionBar>(R.id.ab_add_new_device).getLeftArrow()
        leftArrow?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_next).setOnClickListener(this)
        requireView().findViewById<CustomizedActionBar>(R.id.ab_add_new_device).setTitle("添加网关子设备" )
        DeviceConfigurator.queryGatewaySubDevice(
            gatewayDid,
            uuid,
            object : Callback2<DeviceConfigDesc> {
                // Errors are shown as a toast on the UI thread; if the fragment has no activity by
                // then, nothing is shown.
                override fun onError(errorCode: Int) {
                    activity?.runOnUiThread {
                        appendError("获取配置步骤失败: $errorCode")
                    }
                }

                // The reply is posted to the UI thread and dropped if the view no longer exists
                // by then.
                override fun onSuccess(data: DeviceConfigDesc) {
                    activity?.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        Glide.with(this@ChildStepFragment).load(data.icon)
                            .into(requireView().findViewById<ImageView>(R.id.img_add_new_device))
                        addTipView(data.desc)
                        // The button is relabelled only after a successful query; after an error
                        // it keeps the text from the layout.
                        requireView().findViewById<TextView>(R.id.btn_next).text =
                            resources.getString(R.string.button_start_serch)
                    }

                }
            })
    }

    override fun initData2() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun appendError(error: String) {
        showToast(error)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key yields the "" default, but missing arguments make the chain null and the
        // !! throw, so the fragment must be built through newInstance.
        gatewayDid = arguments?.getString(DeviceActivity.keyGatewayId,"")!!
        uuid=arguments?.getString(DeviceActivity.keyChildUuid,"")!!
    }

    override fun onClick(v: View?) {
        // Each click is matched by comparing against views looked up again now, covering the next
        // button and the action bar's back arrow.
        if (v == requireView().findViewById<TextView>(R.id.btn_next)) {
            (activity as BaseActivity).pushContentFragment(ChildConfigFragment.newInstance(gatewayDid,uuid))
        } else if(v == requireView().findViewById<CustomizedActionBar>(R.id.ab_add_new_device).getLeftArrow()){
            (activity as BaseActivity).onBackPressed()
        }
    }

    companion object {
        /**
         * gatewayDid is stored under keyGatewayId and uuid under keyChildUuid, the keys DeviceActivity
         * uses for the same values. onCreate reads the same keys, so change both places together.
         */
        fun newInstance(gatewayDid: String,uuid:String): BaseFragment =
            ChildStepFragment().apply {
                arguments = Bundle().apply {
                    putString(DeviceActivity.keyGatewayId, gatewayDid)
                    putString(DeviceActivity.keyChildUuid,uuid)
                }
            }
    }

}
