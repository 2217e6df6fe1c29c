/*
 * Lets the user choose the days and the start and end times during which a scene is in effect, and
 * reports the choice when the screen stops. onCreate reads the initial values from the arguments
 * and initView2 shows them. The weekday row pushes SelectWeekdayFragment, and the time rows open
 * BottomTimeWheelDialog; each picker writes its result back into days or a time label. onStop
 * sends days and the label texts to the listener.
 */
package com.talrirex.smarthome.scene.effecttime

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.scene.SceneActivity
import com.talrirex.smarthome.widget.SwitchButton
import com.talrirex.smarthome.widget.dialog.BottomTimeWheelDialog
import kotlinx.android.synthetic.main.fragment_select_time.*

class SelectTimeFragment : BaseFragment(R.layout.fragment_select_time) {

    private var onRangeSelectedListener: OnTimeRangeSelectedListener? = null
    // Holds only the initial values from the arguments; later picks exist only in the labels,
    // which onStop reads.
    private var startTime: String? = null
    private var endTime: String? = null
    private val TAG = "SelectTimeFragment"
    // Replaced by the arguments' list in onCreate when that list is present; the weekday callback
    // refills it in place.
    private var days = mutableListOf<String>()

    // While true, taps on the start and end rows return before any picker opens.
    private var fullDay = false

    fun setOnRangeSelectedListener(callback: OnTimeRangeSelectedListener) {
        this.onRangeSelectedListener = callback
    }

    interface OnTimeRangeSelectedListener {
        fun onSelected(days: List<String>, startTime: String, endTime: String)
    }
    //更新星期
    fun updateDaysText(days: List<String>) {

        // Seven or more entries show the every-day text; otherwise two entries A and B show "A B",
        // in list order.
        if (days.size >= 7) {
            //每天
            tv_select_days.text = context!!.getText(R.string.text_every_day)
        } else {
            val day: String = days.joinToString(separator = " ")
            tv_select_days.text = day
        }
    }

    override fun initView2() {
        ab_select_time.getLeftArrow()?.setOnClickListener(this)
        rl_select_weekday.setOnClickListener(this)
        rl_start_time.setOnClickListener(this)
        rl_end_time.setOnClickListener(this)

        if (!TextUtils.isEmpty(startTime)) {
            tv_select_start?.text = startTime
        }

        if (!TextUtils.isEmpty(endTime)) {
            tv_select_end?.text = endTime
        }

        // Also runs when the list is empty, in which case the label text is empty.
        updateDaysText(days)

        swicth_full_day.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onToggled(isOpened: Boolean) {

            }

            // Turning the switch off leaves the default text in both labels; nothing here restores
            // the earlier times.
            override fun onCheckedChanged(buttonView: SwitchButton, isChecked: Boolean) {
                fullDay = isChecked
                if (isChecked) {
                    tv_select_start?.text = context!!.getText(R.string.text_default_time1)
                    tv_select_end?.text = context!!.getText(R.string.text_default_time1)
                }
            }
        })
    }
    override fun initData2() =Unit

    override fun onClick(v: View?) {
        when (v) {
            ab_select_time.getLeftArrow() -> {
                (activity as SceneActivity).onBackPressed()
            }
            rl_select_weekday -> {
                val selectWeekdayFragment = SelectWeekdayFragment()
                // Called from SelectWeekdayFragment.onStop with its selection; days is cleared and
                // refilled rather than reassigned.
                selectWeekdayFragment.setListener(object : SelectWeekdayFragment.OnWeekdaysSelectedListener {
                    override fun onSelected(weekdays: List<String>) {
                        updateDaysText(weekdays)
                        days.clear()
                        days.addAll(weekdays)
                    }
                })
                val bundle = Bundle()
                // The weekday picker reads this key in its onCreate to pre-check the current days.
                bundle.putStringArrayList("weekdays", days as ArrayList<String>?)
                selectWeekdayFragment.arguments = bundle
                (activity as SceneActivity).pushContentFragment(selectWeekdayFragment)
            }
            rl_start_time -> {
                if (fullDay) {
                    return
                }
                showToast("开始时间")
                val bottomTimeWheelDialog = BottomTimeWheelDialog()

                val bundle = Bundle()
                // Seeds the dialog with whatever the label shows, which may be the default text or
                // an earlier pick.
                bundle.putString("time", tv_select_start?.text.toString())
                bottomTimeWheelDialog.arguments = bundle

                bottomTimeWheelDialog.setOnTimeSelectedListener(object : BottomTimeWheelDialog.OnTimeSelectedListener {
                    override fun onTimeSelected(hour: String, minute: String) {
                        // Stores the result only as label text in hour:minute form; for example,
                        // hour "8" and minute "30" give "8:30".
                        tv_select_start?.text = hour + ":" + minute
                    }

                })
                bottomTimeWheelDialog.show(fragmentManager, "hour")
            }
            rl_end_time -> {
                if (fullDay) {
                    return
                }
                showToast("结束时间")
                val bottomTimeWheelDialog = BottomTimeWheelDialog()
                val bundle = Bundle()
                bundle.putString("time", tv_select_end?.text.toString())
                bottomTimeWheelDialog.arguments = bundle

                bottomTimeWheelDialog.setOnTimeSelectedListener(object : BottomTimeWheelDialog.OnTimeSelectedListener {
                    override fun onTimeSelected(hour: String, minute: String) {
                        tv_select_end?.text = hour + ":" + minute
                    }

                })
                bottomTimeWheelDialog.show(fragmentManager, "hour")
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtil.debug(TAG, "onCreate()")

        // Empty or missing values are skipped so the labels keep their layout text.
        if (!TextUtils.isEmpty(arguments?.getString("startTime"))) {
            startTime = arguments?.getString("startTime")
        }

        if (!TextUtils.isEmpty(arguments?.getString("endTime"))) {
            endTime = arguments?.getString("endTime")
        }

        if (arguments?.getStringArrayList("days") != null) {
            days = arguments?.getStringArrayList("days")!!
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()


    }

    override fun onStop() {
        super.onStop()

        // Fires on every onStop and reads the labels, so a full-day choice reports the default
        // text as both times.
        onRangeSelectedListener?.onSelected(days, tv_select_start.text.toString(), tv_select_end.text.toString())
    }


}
