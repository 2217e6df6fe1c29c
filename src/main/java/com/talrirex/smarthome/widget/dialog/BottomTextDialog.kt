/*
 * Shows a full-width dialog pinned to the bottom of the screen, with fixed text from its layout
 * and cancel and confirm buttons that forward to an OnTextDialogListener. onCreateDialog builds
 * the window, wires the buttons and writes the changed layout parameters back. The buttons never
 * dismiss the dialog themselves, so closing it is left to the listener.
 */
package com.talrirex.smarthome.widget.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView

import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.NavBarUtils

/**
 * 显示只有描述内容的底部弹窗
 */
class BottomTextDialog : DialogFragment() {

    private var listener: OnTextDialogListener? = null

    private var viewCache: HashMap<Int, View>? = null

    private val TAG = "BottomTextDialog"

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.ActionSheetDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = activity!!.layoutInflater.inflate(R.layout.bottom_text_dialog, null)
        val cancel = contentView.findViewById<TextView>(R.id.btn_cancel)
        val confirm = contentView.findViewById<TextView>(R.id.btn_confirm)

        // These buttons do not call dismiss, so the dialog stays open unless the listener closes
        // it.
        cancel.setOnClickListener {
            listener?.onCancel()
        }

        confirm.setOnClickListener {
            listener?.onConfirm()
        }

        dialog.window.setBackgroundDrawable(ColorDrawable(0))
        dialog.setContentView(contentView)
        val dialogWindow = dialog.window
        val lp = dialogWindow.attributes
        lp.width = resources.displayMetrics.widthPixels
        lp.gravity = Gravity.BOTTOM
        // The navigation bar height is only logged and does not affect the layout.
        val height = NavBarUtils.getNavigationBarHeight(context!!)
        LogUtil.debug(TAG, "navHeight=$height ${lp.width}  ${lp.height}")
        // Assigning the attributes back makes the window apply the new width and gravity.
        dialogWindow.attributes = lp

        return dialog
    }


    interface OnTextDialogListener {
        fun onCancel()
        fun onConfirm()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun setListener(listener: OnTextDialogListener) {
        this.listener = listener
    }
}
