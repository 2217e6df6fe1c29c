/*
 * Shows a bottom-anchored dialog of three wheels for picking a year, a month and a day, whose
 * values are counted from the start fields and whose end values come from today's date.
 * onCreateDialog reads today from Time and stores it both as the selection and as the current
 * date. It then attaches a listener to each wheel and finally moves each wheel to today's offset
 * from its start value. Each listener turns a wheel position into a value by adding it to the
 * matching start field. The year and month listeners also pass a new start and end to the wheels
 * below them. The chosen date reaches the registered listener only from onCancel, as zero-padded
 * strings.
 */
package com.talrirex.smarthome.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.text.format.Time
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.NavBarUtils
import com.talrirex.smarthome.widget.wheel.WheelItem
import com.zyyoona7.wheel.WheelView
import java.util.HashMap

class BottomDateWheeDialog : DialogFragment() {

    /**
     * The selected fields hold the user's pick as calendar numbers, with months from 1 to 12. The
     * current fields hold today's date, set once in onCreateDialog, and serve as end values for
     * the wheels.
     */
    private var selectedYear: Int = 0
    private var selectedMonth: Int = 0
    private var selectedDay: Int = 0
    private var currentYear: Int = 0
    private var currentMonth: Int = 0
    private var currentDay: Int = 0

    private var listener: BottomDateWheeDialog.OnDateSelectedListener? = null
    private var cache: HashMap<*, *>? = null

    private val TAG = "BottomDateWheeDialog"

    interface OnDateSelectedListener {
        /**
         * 时间选择回调方法.
         */
        fun onDateSelected(p1: String, p2: String, p3: String)
    }

    /**
     * A wheel position p maps to startYear + p, startMonth + p or startDay + p, so position 0
     * always stands for the start value.
     */
    private var startYear = 2018
    private var startMonth = 0x1
    private var startDay = 0x1

    /**
     * Called from onDestroyView; does nothing when cache is null.
     */
    fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    fun setOnDateSelectedListener(listener: BottomDateWheeDialog.OnDateSelectedListener) {
        this.listener = listener
    }

    override fun dismiss() {
        super.dismiss()
        LogUtil.debug(TAG, "dismiss")
    }

    /**
     * Pads each value to at least two digits with %02d: year 2024 stays "2024", month 3 becomes
     * "03" and day 7 becomes "07". Nothing is sent when no listener is set.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        if (listener != null) {
            val year = String.format("%02d", selectedYear)
            val month = String.format("%02d", selectedMonth)
            val day = String.format("%02d", selectedDay)
            listener!!.onDateSelected(year, month, day)
        }
    }

    /**
     * lifecycle func
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val timeStr = arguments?.getString("time")
        val timeStrs = timeStr?.split(":")
        timeStrs!!.size
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.ActionSheetDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = activity!!.layoutInflater.inflate(R.layout.bottom_date_wheel_dialog, null)
        val parentLayout = view.findViewById<FrameLayout>(R.id.fy_parent)
        val wheelYear = view.findViewById<WheelItem>(R.id.wheel_year)
        val wheelMonth = view.findViewById<WheelItem>(R.id.wheel_month)
        val wheelDay = view.findViewById<WheelItem>(R.id.wheel_day)
        // Time.month counts from 0, so March reads as 2 and is stored as 3. monthDay already
        // counts from 1.
        val time = Time()
        time.setToNow()
        selectedYear = time.year
        selectedMonth = time.month + 1
        selectedDay = time.monthDay

        currentYear = time.year
        currentMonth = time.month + 1
        currentDay = time.monthDay
        // The year wheel gets startYear and this year as its two ends.
        wheelYear.a(startYear, selectedYear)


        LogUtil.debug(TAG, "mSelectYear=$selectedYear,mSelectMonth=$selectedMonth,mSelectDay=$selectedDay")

        //wheelview 监听视图树，在绘制结束后回调，分割线需要根据上方最近元素绘制
        wheelYear.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this)// 移除监听
                // The two limits are pixel offsets and become the top margins of the two divider
                // lines added to parentLayout.
                var topLimit: Int = wheelYear.getmSelectedItemTopLimit();
                var bottomLimit: Int = wheelYear.getmSelectedItemBottomLimit();
                addDivider(parentLayout, topLimit)
                addDivider(parentLayout, bottomLimit)
            }
        })
        //选择器滑动结束后回调
        wheelYear.setOnWheelChangedListener(object : WheelView.b {
            override fun a(p0: Int) {

            }

            override fun a(p0: Int, p1: Int) {

            }

            override fun b(p2: Int) {
                // With startYear 2018, position 3 gives 2021.
                selectedYear = startYear + p2

                val startMon: Int
                val endMon: Int
                // Months start at startMonth in every year, but end at currentMonth in this year
                // and at 12 in earlier years.
                if (selectedYear == currentYear) {
                    startMon = startMonth
                    endMon = currentMonth
                } else {
                    startMon = startMonth
                    endMon = 12
                }
                wheelMonth.a(startMon, endMon)

                val startDays: Int
                val endDays: Int
                // Days end at today's day only when both year and month match today. Otherwise the
                // end comes from daysInMonth, so February 2024 gives 29.
                if (selectedYear == currentYear && selectedMonth == currentMonth) {
                    startDays = startDay
                    endDays = currentDay
                } else {
                    startDays = startDay
                    endDays = daysInMonth(selectedYear, selectedMonth)
                }
                wheelDay.a(startDays, endDays)
            }

            override fun c(p3: Int) {

            }
        })
        wheelMonth.setOnWheelChangedListener(object : WheelView.b {
            override fun a(p0: Int) {

            }

            override fun a(p0: Int, p1: Int) {

            }

            override fun b(p2: Int) {
                // With startMonth 1, position 4 gives 5.
                selectedMonth = startMonth + p2

                val startDays: Int
                val endDays: Int
                if (selectedYear == currentYear && selectedMonth == currentMonth) {
                    startDays = startDay
                    endDays = currentDay
                } else {
                    startDays = startDay
                    endDays = daysInMonth(selectedYear, selectedMonth)
                }
                wheelDay.a(startDays, endDays)
            }

            override fun c(p3: Int) {

            }
        })

        wheelDay.setOnWheelChangedListener(object : WheelView.b {
            override fun a(x: Int) {
            }

            override fun a(x: Int, y: Int) {
            }

            override fun b(p2: Int) {
                // With startDay 1, position 6 gives day 7.
                selectedDay = startDay + p2
            }

            override fun c(y: Int) {
            }
        })

        // Runs after all three listeners are attached. With today 2024-03-07 and start 2018-01-01,
        // the offsets are 6, 2 and 6.
        if (wheelYear != null) {
            wheelYear.a(selectedYear - startYear, false)
        }
        if (wheelMonth != null) {
            wheelMonth.a(selectedMonth - startMonth, false)
        }
        if (wheelDay != null) {
            wheelDay.a(selectedDay - startDay, false)
        }


        // The window gets a transparent background, the full screen width and bottom gravity.
        // navHeight is only logged.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(view)
        dialog.setCancelable(false)
        val attributes = dialog.window.attributes
        attributes.width = resources.displayMetrics.widthPixels
        attributes.gravity = Gravity.BOTTOM
        var navHeight = NavBarUtils.getNavigationBarHeight(context!!)
        LogUtil.debug(TAG, "navHeight=$navHeight" + " " + attributes.width + "  " + attributes.height)
        dialog.window.attributes = attributes
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private fun addDivider(fy_parent: FrameLayout, top: Int) {
        val line = View(context)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 1f))
        params.leftMargin = DensityUtil.dpToPx(context, 16f)
        params.rightMargin = DensityUtil.dpToPx(context, 16f)
        params.topMargin = top
        line.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorLineBg))
        fy_parent.addView(line, params)
    }

    /**
     * A year is a leap year when it is divisible by 4 and not by 100, or when it is divisible by
     * 400: 2000 and 2024 are leap years, 1900 is not. Any month outside 1 to 12 falls through the
     * when and returns 0.
     */
    private fun daysInMonth(year: Int, month: Int): Int {
        var days = 0
        val isLeapYear = (year % 4 == 0 && year % 100 != 0 || year % 400 == 0)
        when (month) {
            1, 3, 5, 7, 8, 10, 12 ->
                days = 31
            4, 6, 9, 11 ->
                days = 30
            2 -> {
                if (isLeapYear) {
                    days = 29
                } else {
                    days = 28
                }
            }
        }
        return days
    }
}
