/*
 * Shows the setup screen for one product, picked from DeviceManager's group list by the "position"
 * argument in onCreate. initView2 sets the title and asks DeviceConfigurator for the product
 * type's config description. On success it loads that description's icon and appends its text as a
 * tip; on error it falls back to the product's own image. The next button pushes
 * SelectWifiFragment with the product type, and the back arrow goes back through the activity.
 */
package com.talrirex.smarthome.device.adddevice

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.raltevio.elink.Callback2
import com.raltevio.elink.type.Product
import com.talrirex.jdsdk.device.DeviceConfigDesc
import com.talrirex.jdsdk.device.DeviceConfigurator
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.device.adddevice.selectwifi.SelectWifiFragment
import com.talrirex.smarthome.manager.DeviceManager

class AddNewDeviceFragment : BaseFragment(R.layout.fragment_add_new_device), View.OnClickListener {
    private val logTag = "AddNewDeviceFragment"
    /**
     * Assigned in onCreate and read later by initView2, the callbacks and onClick.
     */
    private var deviceInfo: Product? = null
    override fun initView2() {
        view!!.findViewById<CustomizedActionBar>(R.id.ab_add_new_device).getLeftArrow()?.setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.btn_next).setOnClickListener(this)
        // The title is changed only when productName is non-empty; otherwise the layout's own
        // title stays.
        if (!TextUtils.isEmpty(deviceInfo?.productName)) {
            view!!.findViewById<CustomizedActionBar>(R.id.ab_add_new_device).setTitle("添加" + deviceInfo?.productName)
        }
        if (deviceInfo != null) {
            // The callback is asynchronous and may arrive after the fragment has been detached.
            DeviceConfigurator.queryProduct(deviceInfo!!.productType, object :
                Callback2<DeviceConfigDesc> {
                override fun onError(e: Int) {
                    LogUtil.debug(logTag, "getConfigDesc error: $e")
                    // Returning when the fragment is not added keeps the view lookup and the Glide
                    // load from running on a detached fragment.
                    if (!isAdded) {
                        return
                    }
                    // On error only the product's imgUrl is shown, and no tip text is added.
                    Glide.with(this@AddNewDeviceFragment).load(deviceInfo!!.imgUrl)
                        .into(view!!.findViewById<ImageView>(R.id.img_add_new_device))
                }

                override fun onSuccess(deviceConfigDesc: DeviceConfigDesc) {
                    if (!isAdded) {
                        return
                    }
                    Glide.with(this@AddNewDeviceFragment).load(deviceConfigDesc.icon)
                        .into(view!!.findViewById<ImageView>(R.id.img_add_new_device))
                    // Each successful query appends one more tip view to ly_tips.
                    addTipView(deviceConfigDesc.desc)
                }
            })

        }

    }

    /**
     * Builds a full-width TextView with a 20dp top margin converted to pixels, grey 15sp text, and
     * 6 extra pixels of line spacing at multiplier 1, then appends it to the ly_tips layout.
     */
    private fun addTipView(text: String?) {
        val textView = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.topMargin = DensityUtil.dpToPx(context, 20f)
        textView.text = text
        textView.setTextColor(Color.parseColor("#999999"))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        textView.setLineSpacing(6f, 1f)
        view!!.findViewById<LinearLayout>(R.id.ly_tips).addView(textView, layoutParams)
    }

    override fun onClick(v: View?) {
        if (v == view!!.findViewById<TextView>(R.id.btn_next)) {
            val selectWifiFragment = SelectWifiFragment()
            val bundle = Bundle()
            // Relies on deviceInfo having been set in onCreate; SelectWifiFragment receives only
            // the product type string.
            bundle.putString("productType", deviceInfo!!.productType)
            selectWifiFragment.arguments = bundle
            (activity as DeviceActivity).pushContentFragment(selectWifiFragment)
        }else if (v == view!!.findViewById<CustomizedActionBar>(R.id.ab_add_new_device).getLeftArrow()) {
            (activity as DeviceActivity).onBackPressed()
        }
    }

    override fun initData2() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default of 0 applies only when the key is missing. The arguments bundle itself must
        // exist, because position is force-unwrapped.
        val position = arguments?.getInt("position", 0)
        val list = DeviceManager.instance.getDeviceGroups()
        // The index must still be valid in the current group list; if the list has shrunk since
        // the tap, this lookup throws.
        deviceInfo = list[position!!]

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
