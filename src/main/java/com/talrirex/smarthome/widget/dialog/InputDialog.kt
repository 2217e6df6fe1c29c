/*
 * Shows a full-width text input dialog whose title, hint, initial text, button labels and optional
 * length limit come from the fragment arguments. The left button dismisses it. The right button
 * trims the entered text and passes it to the listener set through setOnInputConfirmListener, and
 * that handler does not dismiss the dialog itself.
 */
package com.talrirex.smarthome.widget.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.talrirex.smarthome.R

/**
 * Description 输入提示框
 */
class InputDialog : DialogFragment() {
    interface OnInputConfirmListener {
        fun onInputConfirm(inputText: String?)
    }

    private var listener: OnInputConfirmListener? = null
    fun setOnInputConfirmListener(listener: OnInputConfirmListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val bundle = arguments
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.input_fragment_dialog, null)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val editText = view.findViewById<EditText>(R.id.et_input)
        val btnLeft = view.findViewById<TextView>(R.id.btn_left)
        val btnRight = view.findViewById<TextView>(R.id.btn_right)
        tvTitle.text = bundle?.getString("title")
        if (!TextUtils.isEmpty(bundle?.getString("hint"))) {
            editText.hint = bundle?.getString("hint")
        }
        // Prefilled content gets the cursor placed after its last character.
        if (!TextUtils.isEmpty(bundle?.getString("content"))) {
            editText.setText(bundle?.getString("content"))
            editText.setSelection(editText.text.length)
        }
        btnLeft.text = bundle?.getString("leftButton")
        btnRight.text = bundle?.getString("rightButton")
        // A missing "inputCount" reads as -1, meaning no limit. Any value from 0 up installs a
        // length filter and replaces whatever hint was set above, so a count of 20 caps input at
        // 20 characters.
        val inputCount = bundle!!.getInt("inputCount", -1)
        if (inputCount > -1) {
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(inputCount))
            editText.hint = "最多只能输入" + inputCount + "个字"
        }
        btnLeft.setOnClickListener { v: View? -> dismiss() }
        // Leading and trailing whitespace is stripped, so "  abc " is reported as "abc".
        btnRight.setOnClickListener {
            val inputText = editText.text.toString()
            val trimInputText = inputText.trim()
            listener?.onInputConfirm(trimInputText)
        }
        //背景透明
        dialog.window.setBackgroundDrawable(ColorDrawable(0))
        dialog.setContentView(view)
        val attributes = dialog.window.attributes
        attributes.width = resources.displayMetrics.widthPixels
        dialog.window.attributes = attributes


        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
