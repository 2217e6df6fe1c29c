/*
 * A bottom-anchored DialogFragment that shows a HorizontalSeekBar in range mode. onCreate copies
 * the arguments bundle into fields, and onCreateDialog, which runs after it, uses the unit, limits
 * and start progress to set up the seekbar. The window is transparent, spans the display width and
 * sits at the bottom edge.
 */
package com.talrirex.smarthome.widget.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.Window
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.NavBarUtils
import com.talrirex.smarthome.widget.HorizontalSeekBar

class BottomConditionDialog : DialogFragment() {
    private val tag = "BottomConditionDialog"
    /**
     * These defaults hold only when there are no arguments; with a bundle, a missing int or float
     * key reads as 0, so maxNum would become 0 instead of 100.
     */
    private var unit=""
    private var minNum=0
    private var maxNum=100
    private var position:Int = -1
    private var operator="=="
    private var value:Int = 10
    private var profileType:Int = 0
    private var process:Float = 10.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //获取要传递的参数
        val args = arguments
        // Spaces are removed and the text after the first "|" is kept if there is one, e.g. "cm |
        // m" gives "m" and "%" stays "%".
        val unitTemp = args?.getString("unit")
        unitTemp?.let {
            val replace = unitTemp.replace(" ","")
            val unitArray = replace.split("|")
            unit = if(unitArray.size > 1) unitArray[1] else replace
        }

        if(args!=null){
            minNum = args.getInt("minNum")
        }

        if(args!=null){
            maxNum = args.getInt("maxNum")
        }

        if(args!=null){
            position = args.getInt("position")
        }

        if (args != null) {
            process = args.getFloat("process")
            LogUtil.debug(tag, "process=" + process)
        }

        if(args!=null){
            // getString returns null for a missing key, so the "==" default is kept.
            operator = args.getString("operator") ?: operator
        }

        if(args!=null){
            profileType = args.getInt("profileType")
        }

        if(args!=null){
            value = args.getInt("value")
        }

    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val mBuilder = Dialog(context!!, R.style.ActionSheetDialogStyle)
        mBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layoutView = activity!!.layoutInflater.inflate(R.layout.bottom_anthorization_dialog, null)
        val horizontalSeekBar = layoutView.findViewById<HorizontalSeekBar>(R.id.horizontal_seekbar)


        // The second thumb starts 30 above the first, e.g. a process of 10 gives a range from 10
        // to 40.
        horizontalSeekBar.setProgress1(process)
        horizontalSeekBar.setProgress2(process + 30)
        horizontalSeekBar.setmMode(HorizontalSeekBar.MODE_RANGE)
        horizontalSeekBar.setmUnit(unit)
        horizontalSeekBar.setMinNum(minNum)
        horizontalSeekBar.setMaxNum(maxNum)


        horizontalSeekBar.setOnSlideChangeListener(object : HorizontalSeekBar.OnSlideChangeListener{
            override fun onThumb1Start(h: HorizontalSeekBar?, progress: Int) {

            }

            override fun onThumb2Start(h: HorizontalSeekBar?, progress: Int) {

            }

            override fun onThumb1Change(h: HorizontalSeekBar?, progress: Int) {
            }

            override fun onThumb2Change(h: HorizontalSeekBar?, progress: Int) {
            }

            override fun onThumb1Stop(h: HorizontalSeekBar?, progress: Int) {

            }

            override fun onThumb2Stop(h: HorizontalSeekBar?, progress: Int) {

            }

        })

        mBuilder.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mBuilder.setContentView(layoutView)

        val layoutParams = mBuilder.window.attributes
        layoutParams.width = resources.displayMetrics.widthPixels
        // BOTTOM gravity anchors the full-width window to the bottom of the screen; its height is
        // left unchanged.
        layoutParams.gravity = Gravity.BOTTOM
        val navBarHeight = NavBarUtils.getNavigationBarHeight(context!!)
        LogUtil.debug(tag, "navHeight=" + navBarHeight + " " +
                layoutParams.width + "  " + layoutParams.height)
        mBuilder.window.attributes = layoutParams

        return mBuilder
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
