/*
 * Runs a mock TV-connection screen in which nothing is sent to a device; only views are shown or
 * hidden and toasts appear. initView2 routes the back arrow, the handle image and the turn-off
 * button to the shared onClick. Tapping the image hides the tips, swaps the image to img_socket_on
 * and opens a bottom dialog from showConnectDialog. The dialog's yes and no buttons then set which
 * of tv_handle_tips and btn_tv_turnoff end up visible.
 */
package com.talrirex.smarthome.device.deviceall.bl_heidou.connectTv

import android.app.Dialog
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.device.DeviceActivity

class ConfigurationTvFragment : com.talrirex.smarthome.baseui.fragment.BaseFragment(com.talrirex.smarthome.R.layout.fragment_configuration_tv), View.OnClickListener {
    /**
     * Holds the most recently built connect dialog; showConnectDialog replaces it on every call,
     * and both button listeners read this field when clicked.
     */
    private var dialog: Dialog? = null
    override fun initView2() {
        var ab_configuration_tv = findCachedView(com.talrirex.smarthome.R.id.ab_configuration_tv)
        val left_arrow: View? = (ab_configuration_tv as CustomizedActionBar).getLeftArrow()
        left_arrow?.setOnClickListener(this)
        var img_handle_tv = findCachedView(com.talrirex.smarthome.R.id.img_handle_tv)
        (img_handle_tv as ImageView).setOnClickListener(this)
        var btn_tv_turnoff = findCachedView(com.talrirex.smarthome.R.id.btn_tv_turnoff)
        (btn_tv_turnoff as Button).setOnClickListener(this)
    }

    private var handler:Handler=Handler()
    override fun initData2() {
    }

    public fun showConnectDialog() {
        // A new Dialog is built on each call rather than reused, styled with
        // ActionSheetDialogStyle.
        dialog = Dialog(this.context, com.talrirex.smarthome.R.style.ActionSheetDialogStyle)
        var inflater: LayoutInflater = LayoutInflater.from(this.context)
        val dialogView: View = inflater.inflate(com.talrirex.smarthome.R.layout.layout_bottom_dialog, null)
        var btn_yes: Button = dialogView.findViewById(com.talrirex.smarthome.R.id.btn_yes) as Button
        var btn_no: Button = dialogView.findViewById(com.talrirex.smarthome.R.id.btn_no) as Button
        // Declining closes the dialog and shows both the tips and the turn-off button, whose tap
        // later reports failure.
        btn_no.setOnClickListener() {
            dialog!!.cancel()
            (findCachedView(com.talrirex.smarthome.R.id.btn_tv_turnoff) as Button).visibility=View.VISIBLE
            (findCachedView(com.talrirex.smarthome.R.id.tv_handle_tips) as TextView).visibility=View.VISIBLE
        }
        // Accepting closes the dialog, shows the tips, hides the turn-off button and shows the
        // success toast.
        btn_yes.setOnClickListener() {
            dialog!!.cancel()
            (findCachedView(com.talrirex.smarthome.R.id.tv_handle_tips) as TextView).visibility=View.VISIBLE
            (findCachedView(com.talrirex.smarthome.R.id.btn_tv_turnoff) as Button).visibility=View.GONE
            showToast("连接成功")
        }
        dialog!!.setContentView(dialogView)
        val dialogWindow: Window? = dialog!!.getWindow()
        // Gravity and full width turn the dialog into a sheet spanning the bottom edge; the
        // changed params take effect only once passed back through setAttributes.
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        val lp: WindowManager.LayoutParams = dialogWindow.getAttributes() // 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
        dialogWindow.setAttributes(lp)
        // Shown last, after the content view and window attributes are in place.
        dialog!!.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base teardown so views cached from the destroyed layout are not reused.
        clearViewCache()
    }

    override fun onClick(v: View?) {

        // Matches the clicked view by comparing it with the cached views; the back branch needs
        // the host to be a DeviceActivity or the cast throws.
        if (v == (findCachedView(com.talrirex.smarthome.R.id.ab_configuration_tv) as CustomizedActionBar).getLeftArrow()) {
            (activity as DeviceActivity).onBackPressed()
        } else if (v == findCachedView(com.talrirex.smarthome.R.id.img_handle_tv)) {
            (findCachedView(com.talrirex.smarthome.R.id.tv_handle_tips) as TextView).visibility=View.GONE
            (findCachedView(com.talrirex.smarthome.R.id.img_handle_tv) as ImageView).setImageResource(com.talrirex.smarthome.R.drawable.img_socket_on)
            showConnectDialog()
        }else if(v==findCachedView(com.talrirex.smarthome.R.id.btn_tv_turnoff)){
            showToast("连接失败")
        }
    }

}
