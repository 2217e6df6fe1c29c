/*
 * Shows a full-screen progress dialog with a background image, a waiting image, a progress bar, a
 * percentage label and a cancel button that only notifies a CancelListener. onCreateDialog stores
 * the bar and label in fields so that setProgress, called later by the owner, can update them. The
 * dialog must therefore be shown before progress updates have any visible effect.
 */
package com.talrirex.smarthome.widget.dialog.update

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrirex.smarthome.R

class UpdateProgressDialog : DialogFragment() {

    private var listener: CancelListener? = null
    /**
     * Null until onCreateDialog runs, so any setProgress call made before then is silently dropped
     * by the safe calls.
     */
    private var progressBar: ProgressBar? = null
    private var progressText: TextView? = null

    @Override
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val dialogView = activity!!.layoutInflater.inflate(R.layout.update_progress_dialog, null)
        val imgBg = dialogView.findViewById<ImageView>(R.id.img_bg)
        val imgLogo = dialogView.findViewById<ImageView>(R.id.img_logo)
        progressBar = dialogView.findViewById(R.id.progress_bar)
        progressText = dialogView.findViewById(R.id.tv_progress)
        val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel)

        Glide.with(context!!).load(R.mipmap.img_update_bg1).into(imgBg)
        Glide.with(context!!).load(R.mipmap.img_update_wait).into(imgLogo)

        btnCancel.setOnClickListener {
            listener?.onCancel()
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

    interface CancelListener {

        fun onCancel()
    }

    fun setListener(listener: CancelListener) {
        this.listener = listener
    }

    /**
     * Sets both views from the same value, so 42 gives the bar 42 and the text "42%". ProgressBar
     * clamps the bar to its range while the text shows the raw number, so 150 prints "150%".
     */
    fun setProgress(progress: Int) {
        progressBar?.progress = progress
        progressText?.text = "$progress%"
    }
}
