/*
 * Shows a connection-failure screen whose wording depends on an ERRORSTATE passed in the
 * "errorflag" argument. onCreate reads the state, and initView2 loads the failure image, sets the
 * headline and builds a block of tips. NET_ERROR gets plain numbered lines through addTipTexts.
 * Any other value, including a missing argument, gets label rows built by addTipRows from
 * createTipRow and createTipText. The retry button steps back once in the host activity, while the
 * action bar arrow finishes the activity.
 */
package com.talrirex.smarthome.device.adddevice

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.utils.DensityUtil

class ConnectDeviceFailFragment : BaseFragment(R.layout.fragment_connect_fail) {
    private val TAG = "ConnectDeviceFailFragment"
    enum class ERRORSTATE {
        NET_ERROR, BIND_ERROR
    }

    /**
     * Stays null when the argument is missing, and initView2 then takes the bind-error branch.
     */
    private var errorState: ERRORSTATE? = null
    private var tips: MutableList<String> = mutableListOf()

    /**
     * Builds grey 12sp text pinned to the left or right edge of its RelativeLayout and centered
     * vertically. The -1 passed to addRule is the value of RelativeLayout.TRUE.
     */
    private fun createTipText(tip: String, isLeft: Boolean): TextView {
        val textView: TextView = TextView(context)
        textView.text = tip
        textView.setTextColor(Color.parseColor("#999999"))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
        val layoutParams: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        if (isLeft) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1)
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)
        }
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1)
        textView.layoutParams = layoutParams
        return textView
    }

    /**
     * Pairs two texts in one RelativeLayout so they sit at opposite edges of the same row.
     */
    private fun createTipRow(leftTip: String, rightTip: String): RelativeLayout {
        val relativeLayout: RelativeLayout = RelativeLayout(context)
        relativeLayout.addView(createTipText(leftTip, true))
        relativeLayout.addView(createTipText(rightTip, false))
        return relativeLayout

    }

    /**
     * Each row gets a 51dp right margin, and only rows after the first get a 15dp top margin. For
     * three items the top margins are 0, 15 and 15 dp. An empty list adds nothing, because 0..-1
     * is an empty range.
     */
    private fun addTipRows(itemDetails: List<String>) {
        val size: Int = itemDetails.size
        for (index in 0  ..size - 1) {
            val relativeLayout: RelativeLayout = createTipRow(itemDetails[index], itemDetails[index])
            val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.rightMargin = DensityUtil.dpToPx(context, 51F)
            if (index != 0) {
                layoutParams.topMargin = DensityUtil.dpToPx(context, 15F)
            }
            requireView().findViewById<LinearLayout>(R.id.ly_tips).addView(relativeLayout, layoutParams)

        }

    }

    /**
     * Uses the same spacing rule as addTipRows, but with single 15sp lines and no right margin.
     */
    private fun addTipTexts(itemTexts: List<String>) {
        val size: Int = itemTexts.size
        for (index in 0 .. size - 1) {
            val textView: TextView = TextView(context)
            val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textView.setTextColor(Color.parseColor("#999999"))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            textView.text = itemTexts[index]
            if (index != 0) {
                layoutParams.topMargin = DensityUtil.dpToPx(context, 15F)
            }
            requireView().findViewById<LinearLayout>(R.id.ly_tips).addView(textView, layoutParams)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getSerializable is untyped, so the cast throws if a non-ERRORSTATE value is stored under
        // this key. A null result leaves errorState unset.
        val flag = arguments?.getSerializable("errorflag")
        if (flag != null) {
            this.errorState = flag as ERRORSTATE
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView2() {
        requireView().findViewById<TextView>(R.id.btn_retry).setOnClickListener(this)
        requireView().findViewById<CustomizedActionBar>(R.id.ab_connect_fail).getLeftArrow()?.setOnClickListener(this)
        Glide.with(context!!).load(R.mipmap.img_connecting_fail).into(requireView().findViewById<ImageView>(R.id.img_connect_fail))
        if (errorState == ConnectDeviceFailFragment.ERRORSTATE.NET_ERROR) {
            view?.findViewById<TextView>(R.id.tv_connect)?.text = context!!.getString(R.string.text_connect_error_network)
            // The list is cleared before filling, so it holds only the entries for the current
            // error state.
            tips.clear()
            tips.add("1.确保设备已经入待链接状态")
            tips.add("2.确保输入正确的Wi-Fi密码")
            tips.add("3.确保手机连接到无线路由器2.4G网络")
            addTipTexts(tips)
        } else {
            view?.findViewById<TextView>(R.id.tv_connect)?.text = context!!.getString(R.string.text_connect_error_bind)
            tips.clear()
            tips.add("设备名称")
            tips.add("序列号")
            tips.add("绑定用户")
            addTipRows(tips)
        }
    }

    override fun initData2() {

    }

    /**
     * v is matched by equality against views looked up at click time. Retry goes back one step,
     * while the arrow finishes the entire activity.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<TextView>(R.id.btn_retry) -> (activity as BaseActivity).onBackPressed()

            requireView().findViewById<CustomizedActionBar>(R.id.ab_connect_fail).getLeftArrow() -> (activity!!).finish()

            else -> {

            }
        }
    }

}
