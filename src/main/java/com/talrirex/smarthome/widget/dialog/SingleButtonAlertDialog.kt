/*
 * Shows a full-screen, frameless dialog whose title and single button are labelled from the
 * "title" and "button" argument strings. The button only forwards the click to a ButtonListener
 * registered through setListener, and it does not dismiss the dialog itself.
 */
package com.talrirex.smarthome.widget.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.talrirex.smarthome.R

class SingleButtonAlertDialog : DialogFragment() {

    /**
     * Kept only in this field, not in the arguments, so a click before setListener or on a
     * recreated instance reaches nothing, because the handler uses a safe call.
     */
    private var listener: ButtonListener? = null

    @Override
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        // Must run before setContentView, because window features can no longer be requested once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val arguments = arguments
        val dialogView = activity!!.layoutInflater.inflate(R.layout.single_alert_fragment_dialog, null)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tv_title)
        val btnButton = dialogView.findViewById<Button>(R.id.btn_single)

        tvTitle.text = arguments?.getString("title")
        btnButton.text = arguments?.getString("button")
        btnButton.setOnClickListener {
            listener?.onConfirm()
        }

        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(dialogView)

        val window = dialog.window
        val params = window.attributes
        params.width = resources.displayMetrics.widthPixels
        params.height = resources.displayMetrics.heightPixels
        dialog.window.attributes = params
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface ButtonListener {

        fun onConfirm()
    }

    fun setListener(listener: ButtonListener) {
        this.listener = listener
    }
}
