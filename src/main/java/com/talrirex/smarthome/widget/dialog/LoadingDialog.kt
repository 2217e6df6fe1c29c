/*
 * Shows a full-screen loading dialog with an animated progress view and a tip text taken from the
 * "title" argument. The animation is started when the dialog is created and stopped from onDismiss
 * through stopLoading.
 */
package com.talrirex.smarthome.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.widget.SmoothRoundProgressBar

/**
 * @Description loading对话框
 */
class LoadingDialog : DialogFragment() {
    private lateinit var mTips: TextView
    private lateinit var mLoadingView: SmoothRoundProgressBar

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val bundle = arguments
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.dialog_loading, null)
        mTips = view.findViewById<TextView>(R.id.tv_tips)
        // The progress view's id is resolved through com.talrirex.smarthome.remotecontrol.R, not
        // this package's R.
        mLoadingView = view.findViewById<SmoothRoundProgressBar>(com.talrirex.smarthome.remotecontrol.R.id.loading_view)
        mLoadingView.startAnimation()
        mTips.text = bundle?.getString("title")
        //背景透明
        dialog.window.setBackgroundDrawable(ColorDrawable(0))
        dialog.setContentView(view)
        val window = dialog.window
        //设置全屏
        val display = resources.displayMetrics
        val attributes = window.attributes
        attributes.width = display.widthPixels
        // Width is the display width and height fills the parent, so the dialog covers the screen.
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = attributes

        return dialog
    }

    /**
     * The isInitialized check keeps this from touching mLoadingView when onDismiss runs before
     * onCreateDialog has assigned it.
     */
    private fun stopLoading() {
        if (::mLoadingView.isInitialized) {
            mLoadingView.stopAnimation()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        stopLoading()
    }
}
