/*
 * Builds one two-button dialog whose image, title and button labels are picked by the integer
 * "type" argument, with the "content" argument shown as the subtitle. The left button calls
 * UpdateActionListener.onCancel and the right button calls onConfirm, and neither dismisses the
 * dialog, so the caller decides what each choice does.
 */
package com.talrirex.smarthome.widget.dialog.update

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil

/**
 * type=0 发现新版本
 * type=1 升级失败
 * type=2 升级客服
 */
class UpdateDialog : DialogFragment() {

    private var listener: UpdateActionListener? = null

    @Override
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val arguments = arguments
        // Bundle.getInt yields 0 when the key is absent, and 0 equals notificationType, while type
        // is null only when there are no arguments at all. A Bundle without "type" therefore shows
        // the new-version layout, and only null arguments or a value other than 0 or 1 reach the
        // else branch.
        val type = arguments?.getInt("type")
        // Defaults to an empty subtitle when the key is missing, but is null when arguments itself
        // is null.
        val content = arguments?.getString("content", "")

        val dialogView = activity!!.layoutInflater.inflate(R.layout.update_fail_dialog, null)
        val imgLogo = dialogView.findViewById<ImageView>(R.id.img_logo)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tv_title)
        val tvSubTitle = dialogView.findViewById<TextView>(R.id.tv_sub_title)
        val btnLeft = dialogView.findViewById<Button>(R.id.btn_left)
        val btnRight = dialogView.findViewById<Button>(R.id.btn_right)
        tvSubTitle.text = content

        when {
            // Compared against the companion values rather than literals, and because type is
            // Int?, a null type never matches and falls through to else.
            type == failureType -> {
                Glide.with(context!!).load(R.mipmap.img_update_fail).into(imgLogo)
                tvTitle.setText(R.string.update_failure)
                btnLeft.setText(R.string.update_cancellation)
                btnRight.setText(R.string.update_retry)
            }
            type == notificationType -> {
                Glide.with(context!!).load(R.mipmap.img_update_notification).into(imgLogo)
                tvTitle.setText(R.string.update_notification)
                btnLeft.setText(R.string.update_rejection)
                btnRight.setText(R.string.update_right_now)
            }
            else -> {
                // customer service, also used for a missing or unknown type
                Glide.with(context!!).load(R.mipmap.img_customer_service).into(imgLogo)
                tvTitle.setText(R.string.call_number)
                // The cast requires the parent of tv_title in update_fail_dialog to be a
                // LinearLayout, otherwise it throws ClassCastException. With the subtitle GONE,
                // the bottom margin becomes the value DensityUtil.dpToPx returns for 5f.
                val params = tvTitle.layoutParams as LinearLayout.LayoutParams
                params.bottomMargin = DensityUtil.dpToPx(context!!, 5f)
                tvSubTitle.visibility = View.GONE
                btnLeft.setText(R.string.cancel)
                btnRight.setText(R.string.call)
            }
        }

        btnLeft.setOnClickListener {
            listener?.onCancel()
        }

        btnRight.setOnClickListener {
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

    interface UpdateActionListener {

        fun onConfirm()

        fun onCancel()
    }

    fun setListener(listener: UpdateActionListener) {
        this.listener = listener
    }

    companion object {

        val notificationType = 0
        val failureType = 1
        val customerServiceType = 2
    }
}
