/*
 * Shows a full-screen, title-less dialog from the agreement layout and passes each tap on its
 * agree button to an optional OnAgreeListener.
 */
package com.talrirex.smarthome.mine.update.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Window
import android.widget.TextView
import com.talrirex.smarthome.R

class AgreementDialog : DialogFragment() {
    /**
     * Held only in this field, so an instance the fragment manager recreates starts with null and
     * agree taps are ignored until a listener is set again.
     */
    private var listener : OnAgreeListener? = null

    fun setOnAgreeListener(listener: OnAgreeListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = activity!!.layoutInflater
        val dialogView = inflater.inflate(R.layout.agreement_fragment_dialog, null)

        // 设置按钮点击事件
        val btnAgree: TextView = dialogView.findViewById(R.id.btn_agree)
        // Tapping agree only calls the listener; closing the dialog is left to it.
        btnAgree.setOnClickListener {
            listener?.onAgree()  // 同意协议，通知监听器
        }
        // 设置对话框背景为透明
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 设置对话框的内容视图
        dialog.setContentView(dialogView)

        // 设置对话框大小，使其全屏
        val window = dialog.window
        val params = window.attributes
        // Width and height take the display's full pixel size, e.g. 1080 by 1920 on such a screen,
        // so the transparent window covers the whole screen.
        params.width = resources.displayMetrics.widthPixels
        params.height = resources.displayMetrics.heightPixels
        window.attributes = params
        return dialog
    }

    interface OnAgreeListener {
        fun onAgree()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()


    }

}
