/*
 * Shows a bottom-anchored dialog with two wheels for picking an hour (0–23) and a minute (0–59),
 * seeded from a "time" argument. onCreate parses that argument into the hour and minute fields.
 * onCreateDialog builds the view, moves the wheels to those values and registers listeners that
 * overwrite the same fields. A global-layout callback then adds two divider lines once the hour
 * wheel has been laid out. When the dialog is cancelled, the current fields go to the registered
 * listener as two-digit strings.
 */
package com.talrirex.smarthome.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.NavBarUtils
import com.talrirex.smarthome.widget.wheel.WheelItem
import com.zyyoona7.wheel.WheelView

class BottomTimeWheelDialog : DialogFragment() {
    private val TAG = "BottomTimeWheelDialog"

    /**
     * Hold the chosen time and start at 0; argument parsing, the wheel listeners and onCancel all
     * read or write these same two fields.
     */
    private var hour = 0
    private var minute = 0

    /**
     * Adds a 1dp-tall line across the frame, inset 16dp on each side, placed top pixels below the
     * frame's top edge through topMargin.
     */
    private fun addDividerLine(fy: FrameLayout, top: Int) {

        val line = View(context)
        val lineParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtil.dpToPx(context, 1F)
        )
        lineParams.leftMargin = DensityUtil.dpToPx(context, 16f)
        lineParams.rightMargin = DensityUtil.dpToPx(context, 16f)
        lineParams.topMargin = top
        line.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorLineBg))
        fy.addView(line, lineParams)

    }


    private var listener: OnTimeSelectedListener? = null

    interface OnTimeSelectedListener {
        fun onTimeSelected(hour: String, time: String)
    }

    fun setOnTimeSelectedListener(listener: OnTimeSelectedListener) {
        this.listener = listener
    }

    override fun dismiss() {
        super.dismiss()
        LogUtil.debug(TAG, "dismiss")
    }

    /**
     * Reports the time as zero-padded strings, so hour 7 and minute 5 become "07" and "05";
     * nothing is reported if no listener was set.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        listener?.onTimeSelected(String.format("%02d", hour), String.format("%02d", minute))
    }

    /**
     * Expects a "time" argument shaped like "08:30": splitting on the colon gives ["08", "30"], so
     * hour becomes 8 and minute 30.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val time = arguments?.getString("time")
        val array = time?.split(":")
        if (array!!.size > 0) {
            hour = array[0].toInt()
            minute = array[1].toInt()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        val dialog = Dialog(context!!, R.style.ActionSheetDialogStyle)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)


        val layoutBottom = activity!!.layoutInflater.inflate(
            R.layout.bottom_time_wheel_dialog,
            null
        )


        val fampiTime = layoutBottom.findViewById<FrameLayout>(R.id.fy_parent)
        val wheelHour = layoutBottom.findViewById<WheelItem>(R.id.wheel_hour)
        val wheelMinute = layoutBottom.findViewById<WheelItem>(R.id.wheel_minute)


        wheelHour.setRange(0, 23)
        wheelMinute.setRange(0, 59)

        // The wheels start at 0, so a value's position is the value itself.
        wheelHour?.setCurrentItem(hour, true)
        wheelMinute?.setCurrentItem(minute, true)

        LogUtil.debug(TAG, "wheelHour=" + hour + ",wheelMinute=" + minute)

        // The divider offsets come from the hour wheel's selected-item limits, which are read in a
        // global-layout callback so the views have already been measured and placed before the
        // lines are added at those offsets.
        val viewTreeObserver = wheelHour.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    layoutBottom.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val topLine = wheelHour.getmSelectedItemTopLimit()
                    val bottomLine = wheelHour.getmSelectedItemBottomLimit()
                    addDividerLine(fampiTime, topLine)
                    addDividerLine(fampiTime, bottomLine)
                    LogUtil.debug(TAG, "topLine=" + topLine + ",bottomLine=" + bottomLine)
                }
            }
        )
        // Each call to b stores its argument in hour; the other callbacks do nothing.
        wheelHour.setOnWheelChangedListener(object : WheelView.b {
            override fun b(p0: Int) {
                hour = p0
            }

            override fun c(p0: Int) {
            }

            override fun a(p0: Int, p1: Int) {
            }

            override fun a(p0: Int) {
            }
        })

        // Same pattern for the minute wheel: b writes its argument into minute.
        wheelMinute.setOnWheelChangedListener(object : WheelView.b {
            override fun b(p0: Int) {
                minute = p0
            }

            override fun c(p0: Int) {
            }

            override fun a(p0: Int, p1: Int) {
            }

            override fun a(p0: Int) {

            }
        })

        //背景透明
        dialog.window.setBackgroundDrawable(ColorDrawable(0))
        dialog.setContentView(layoutBottom)
        // Not cancelable, so touching outside or pressing back does not close the dialog.
        dialog.setCancelable(false)

        //设置全屏
        val display = resources.displayMetrics
        val attributes = dialog.window.attributes
        // The window spans the full display width, and the gravity set below anchors it to the
        // bottom.
        attributes.width = display.widthPixels



        attributes.gravity = Gravity.BOTTOM
        // The navigation bar height is only logged here and is not applied to the window.
        val navHeight = NavBarUtils.getNavigationBarHeight(context!!)
        LogUtil.debug(TAG, "navHeight=" + navHeight + " " + attributes.width + "  " + attributes.height)
        dialog.window.attributes = attributes

        return dialog
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
