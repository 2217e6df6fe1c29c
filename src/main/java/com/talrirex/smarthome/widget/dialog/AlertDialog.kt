/*
 * A two-button confirmation DialogFragment whose title, optional subtitle, button texts and right
 * button colour come from keys in its arguments bundle. onCreateDialog builds a title-less Dialog,
 * fills the inflated layout, and sizes the transparent window to the whole display. Button taps go
 * to the listener set through setListener; the field is not stored in the arguments, so without
 * that call taps do nothing.
 */
package com.talrirex.smarthome.widget.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil

class AlertDialog : DialogFragment() {

    private var listener: OnDialogButtonClickListener? = null
    fun setListener(listener: OnDialogButtonClickListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! and activity!! throw if the fragment is not attached.
        val mBuilder = Dialog(context!!)
        mBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogArguments = arguments
        val layoutView = activity!!.layoutInflater.inflate(R.layout.alert_fragment_dialog, null)
        val titleTextView = layoutView.findViewById<TextView>(R.id.tv_title)
        val leftBtn = layoutView.findViewById<TextView>(R.id.btn_left)
        val subTitleView = layoutView.findViewById<TextView>(R.id.tv_sub_title)
        val rightBtn = layoutView.findViewById<TextView>(R.id.btn_right)
        // Missing arguments or keys give null text.
        titleTextView.text = dialogArguments?.getString("title")
        leftBtn.text = dialogArguments?.getString("leftButton")
        rightBtn.text = dialogArguments?.getString("rightButton")

        // With no subtitle, the subtitle view is removed and the title gets a 14dp bottom margin
        // in its place.
        if(!TextUtils.isEmpty(dialogArguments?.getString("subtitle"))){
            subTitleView.visibility = View.VISIBLE
            subTitleView.text = dialogArguments?.getString("subtitle")
        }else {
            subTitleView.visibility = View.GONE
            val titleParams = titleTextView.layoutParams as LinearLayout.LayoutParams
            titleParams.bottomMargin = DensityUtil.dpToPx(context!!, 14f)
            titleTextView.layoutParams = titleParams
        }

        if(!TextUtils.isEmpty(dialogArguments?.getString("rightButtonColor"))){
            // The string must be a format Color.parseColor accepts, e.g. "#FF3B30"; otherwise it
            // throws IllegalArgumentException.
            rightBtn.setTextColor(Color.parseColor(dialogArguments?.getString("rightButtonColor")))
        }



        // Neither button dismisses the dialog here; that is left to the listener.
        leftBtn.setOnClickListener {
            listener?.onLeftClick()
        }

        rightBtn.setOnClickListener {
            listener?.onRightClick()
        }

        // A transparent window background lets only the inflated layout show.
        mBuilder.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mBuilder.setContentView(layoutView)

        val layoutParams = mBuilder.window.attributes
        // The window takes the full display width and height in pixels.
        layoutParams.width = resources.displayMetrics.widthPixels
        layoutParams.height = resources.displayMetrics.heightPixels
        mBuilder.window.attributes = layoutParams
        return mBuilder
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnDialogButtonClickListener{
        fun onLeftClick()
        fun onRightClick()
    }
}
