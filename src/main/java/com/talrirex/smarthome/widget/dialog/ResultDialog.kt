/*
 * Shows a full-screen dialog with a success or error icon and an optional message, both taken from
 * the fragment arguments.
 */
package com.talrirex.smarthome.widget.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrirex.smarthome.R

/**
 * @Description 显示成功与失败对话框
 */
class ResultDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val bundle = arguments
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.result_fragment_dialog, null)
        val imgResult = view.findViewById<ImageView>(R.id.img_result)
        val tvResult = view.findViewById<TextView>(R.id.tv_result)
        // A missing "success" flag reads as false, so the error icon is shown; the chosen icon
        // resource is loaded into the image view with Glide.
        val success = bundle!!.getBoolean("success")
        val tips = bundle.getString("tips")
        val resId = if (success) R.mipmap.img_dialog_success else R.mipmap.img_dialog_error
        Glide.with(context!!).load(resId).into(imgResult)
        // An empty or missing "tips" leaves the text from the layout in place.
        if (!TextUtils.isEmpty(tips)) {
            tvResult.text = tips
        }
        //背景透明
        dialog.window.setBackgroundDrawable(ColorDrawable(0))
        dialog.setContentView(view)
        val window = dialog.window
        //设置全屏
        val display = resources.displayMetrics
        val attributes = window.attributes
        // The window is sized to the display's full width and height in pixels.
        attributes.width = display.widthPixels
        attributes.height = display.heightPixels
        window.attributes = attributes

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
