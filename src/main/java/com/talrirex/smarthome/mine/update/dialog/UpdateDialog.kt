/*
 * Shows a full-screen, title-less dialog holding a progress bar that a caller advances through
 * setProgress; UpdateDetailFragment drives it while its update animation runs.
 */
package com.talrirex.smarthome.mine.update.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Window
import android.widget.ProgressBar
import com.talrirex.smarthome.R

class UpdateDialog : DialogFragment() {
    /**
     * Set only in onCreateDialog, so setProgress calls made before the dialog is built, such as
     * right after show, are silently dropped.
     */
    private var progressBar: ProgressBar ? = null
    fun setProgress(progress:Int){
        progressBar?.progress = progress
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = activity!!.layoutInflater
        val dialogView = inflater.inflate(R.layout.update_fragment_dialog, null)

         progressBar = dialogView.findViewById(R.id.progress_bar_container)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(dialogView)
        val window = dialog.window
        val params = window.attributes
        // Same sizing as AgreementDialog: the window is stretched to the display's width and
        // height in pixels.
        params.width = resources.displayMetrics.widthPixels
        params.height = resources.displayMetrics.heightPixels
        window.attributes = params
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()


    }

}
