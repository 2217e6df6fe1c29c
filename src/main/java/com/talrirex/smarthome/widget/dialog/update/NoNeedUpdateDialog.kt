/*
 * Shows a full-screen, frameless notice with a single image loaded by Glide and no buttons. A tap
 * anywhere on the inflated view dismisses it, and the dialog can also be cancelled with the back
 * key or an outside touch.
 */
package com.talrirex.smarthome.widget.dialog.update

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Window
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.talrirex.smarthome.R

class NoNeedUpdateDialog : DialogFragment() {

    @Override
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogView = activity!!.layoutInflater.inflate(R.layout.no_need_update_dialog, null)
        val imgLogo = dialogView.findViewById<ImageView>(R.id.img_logo)

        dialogView.setOnClickListener {
            dismiss()
        }

        Glide.with(context!!).load(R.mipmap.img_update_new).into(imgLogo)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(dialogView)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val window = dialog.window
        val params = window.attributes
        // Sizing the window to the whole display, together with the transparent background, lets
        // the layout draw its own card on a see-through screen instead of the platform dialog
        // frame.
        params.width = resources.displayMetrics.widthPixels
        params.height = resources.displayMetrics.heightPixels
        dialog.window.attributes = params
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
