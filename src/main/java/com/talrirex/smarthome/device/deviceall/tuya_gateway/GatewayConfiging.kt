/*
 * Runs a wired gateway scan for the current house and shows its progress. initView2 sets up the
 * title, a cancel-styled button and a loading image, then gets a DeviceLoader from the product
 * detail and starts loadDevices with the app timeout. Both callbacks switch to the UI thread:
 * success pushes GatewayConfigFinish with the found device id, and failure shows a toast plus
 * setup instructions and turns the button into a rescan button. cancelOnPause and
 * pausedWhileScanning together stop a pending scan in onPause and start it again in onResume.
 * initData2 draws the loading-state row.
 */
package com.talrirex.smarthome.device.deviceall.tuya_gateway

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.raltevio.elink.manager.deviceWiredConfig
import com.raltevio.elink.type.DeviceLoader
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.widget.LoadingStateLayout
import kotlinx.android.synthetic.main.fragment_tuya_gateway_config_finish.*

class GatewayConfiging : BaseFragment(R.layout.fragment_tuya_gateway_config_finish) {
    private val tag = "GatewayConfiging"

    private var gatewayDeviceId: String = ""
    private var elinkDevice: DeviceLoader? = null
    // True until the first loader callback arrives, since each callback sets it false; after that
    // onPause leaves the loader alone and onResume does not restart.
    private var cancelOnPause = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            val bundle = arguments
            gatewayDeviceId = bundle!!.getString("gatewayDeviceId")
        }
    }

    // Runs again from onResume and from the rescan click, so each call re-registers listeners,
    // resets the button to cancel style and creates a new loader that replaces elinkDevice.
    override fun initView2() {

        btn_finished.setOnClickListener(this)
        ab_bind_device_success.getLeftArrow()?.setOnClickListener(this)
        ab_bind_device_success.setTitle("配网")
        tv_bind.visibility = View.INVISIBLE

        btn_finished.text = "取消"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btn_finished.setTextAppearance(R.style.button_delete)
        } else {
            btn_finished.setTextAppearance(context, R.style.button_delete)
        }

        Glide.with(context!!).load(R.mipmap.img_update_surch).into(img_bind_success)

        // With no product detail, only the UI setup above happens, and elinkDevice keeps its
        // previous value.
        val product = DeviceManager.instance.getProductDetail() ?: return
        elinkDevice = product.deviceWiredConfig(HouseManager.instance.getCurrentHouseId())
        elinkDevice?.loadDevices(context!!,
                BaseApplication.timeoutSeconds, {
            // The activity?. call means a result that arrives after the fragment is detached is
            // dropped.
            activity?.runOnUiThread {
                cancelOnPause = false
                LogUtil.debug(tag, "config tuya gateway success")

                val fragment = GatewayConfigFinish()
                val bundle = Bundle()
                // Uses the same key this fragment reads in onCreate, so the finish screen receives
                // the discovered device id.
                bundle.putString("gatewayDeviceId", it.deviceId)
                fragment.arguments = bundle
                (activity as BaseActivity).pushContentFragment(fragment)
            }
        }) {
            activity?.runOnUiThread {
                cancelOnPause = false
                LogUtil.debug(tag, "config tuya gateway error: ${it.errorMessage}")
                showToast(it.errorMessage)
                // Replaces the loading row with instructions and changes the button text, which
                // onClick later reads as the rescan state.
                showInstructions()
            }
        }
    }

    override fun initData2() {
        // Clearing first keeps repeated calls from stacking rows and also removes any instruction
        // views left by showInstructions.
        ly_state.removeAllViews()
        val stateItem = LoadingStateLayout(context!!)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        params.topMargin = DensityUtil.dpToPx(context!!, 7f)
        stateItem.setLoadingTips("正在扫描可用网关")
        ly_state?.addView(stateItem, params)
        stateItem.setState(LoadingStateLayout.STATE.LOADING)
    }

    // Set only when onPause interrupted a pending scan, so onResume restarts just that case.
    private var pausedWhileScanning = false

    override fun onPause() {
        super.onPause()
        // Only while the scan is still pending; retryLoad is called with no-op callbacks, so its
        // results are ignored. If productDetail was null, no loader was created and nothing
        // happens here. The scan is started again in onResume.
        if (cancelOnPause && DeviceManager.instance.getProductDetail() != null) {
            elinkDevice?.retryLoad({}) {}
            pausedWhileScanning = true
        }
    }

    override fun onResume() {
        super.onResume()
        if (pausedWhileScanning) {
            pausedWhileScanning = false
            // If a callback arrived while the fragment was paused, cancelOnPause is now false and
            // no new scan starts.
            if (cancelOnPause) initView2()
        }
    }

    override fun onClick(v: View?) {
        // Both the cancel button and the back arrow fall through to popBackStack; any other view
        // returns early.
        if (v == btn_finished) {
            // "重新扫描" restarts the scan; otherwise the button acts as cancel
            if (btn_finished.text == "重新扫描") {
                // initData2 runs first to restore the loading indicator; initView2 then starts a
                // new scan and resets the button to cancel.
                initData2()
                initView2()
                return
            }
        } else if (v != ab_bind_device_success.getLeftArrow()) {
            return
        }
        popBackStack()
    }

    fun showInstructions() {
        Glide.with(context!!).load(R.mipmap.img_update_error).into(img_bind_success)
        val items = arrayListOf<String>()
        items.clear()
        items.add("1.请将网关连接电源，并通过网线与家庭2.4GHz频段路由器相连。")
        items.add("2.确认网关指示灯（绿灯）常亮。")
        items.add("3.确保手机与网关在同一局域网络下。")

        ly_state.removeAllViews()
        // With three items, the first has no top margin, and the second and third each sit 15dp
        // below the item before them.
        for (i in 0 until items.size) {
            val title = TextView(context)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (i != 0) {
                params.topMargin = DensityUtil.dpToPx(context, 15f)
            }
            title.setTextColor(Color.parseColor("#999999"))
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            title.setText(items[i])
            ly_state.addView(title, params)
        }

        // onClick compares the button text with this exact string, so the text also serves as the
        // rescan flag.
        btn_finished.setText("重新扫描")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btn_finished.setTextAppearance(R.style.button_normal)
        } else {
            btn_finished.setTextAppearance(context, R.style.button_normal)
        }
    }
}
