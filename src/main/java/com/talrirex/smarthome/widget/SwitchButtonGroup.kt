/*
 * Inflates a two-option segmented control: the left and right TextViews come from a layout
 * resource, and their titles come from styled attributes. Taps are reported to a single listener
 * as position 0 or 1. Selection is only visual: the select and clear methods set the isSelected
 * flags, and tapping does not change them, so a caller must call selectLeft or selectRight in
 * response.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil

class SwitchButtonGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {


    private var cornerRadius = 10
    init {
        initView(context,attrs)
    }


    fun initView(context: Context, attrs: AttributeSet?) {

        // Because attachToRoot is true, the layout's views become children of this group, which is
        // why findViewById finds tv_left and tv_right here.
        LayoutInflater.from(context).inflate(R.layout.widget_switch_button_group, this, true )
        val typed = context.obtainStyledAttributes(attrs, R.styleable.SwitchButtonGroup)
        // A missing title attribute yields null, which leaves that TextView empty.
        typed?.let {
            val title1 = it.getString(R.styleable.SwitchButtonGroup_title_1)
            val title2 = it.getString(R.styleable.SwitchButtonGroup_title_2)
            findViewById<TextView>(R.id.tv_left).text = title1
            findViewById<TextView>(R.id.tv_right).text = title2
        }
        cornerRadius = DensityUtil.dpToPx(context, 10f)
        // Clicks made before a listener is set are dropped by the safe call.
        findViewById<TextView>(R.id.tv_left).setOnClickListener {
            checkListener?.onSelected(0)
        }
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            checkListener?.onSelected(1)
        }

    }

    fun selectLeft(){
        findViewById<TextView>(R.id.tv_left).isSelected = true
        findViewById<TextView>(R.id.tv_right).isSelected = false
    }

    fun selectRight(){
        findViewById<TextView>(R.id.tv_left).isSelected = false
        findViewById<TextView>(R.id.tv_right).isSelected = true
    }

    fun clearSelection(){
        findViewById<TextView>(R.id.tv_left).isSelected = false
        findViewById<TextView>(R.id.tv_right).isSelected = false
    }


    /**
     * Joins both labels with three dashes; for example, On and Off give On---Off.
     */
    fun getTitle(): String {
        return StringBuilder()
            .append(findViewById<TextView>(R.id.tv_left).text)
            .append("---")
            .append(findViewById<TextView>(R.id.tv_right).text)
            .toString()
    }



    interface OnCheckListener {
        fun onSelected(position: Int)
    }

    private var checkListener: OnCheckListener? = null


    fun setCheckListener(checkListener: OnCheckListener) {
        this.checkListener = checkListener
    }

    fun setLeftText(text: String) {
        findViewById<TextView>(R.id.tv_left).text = text
    }

    fun setRightText(text: String) {
        findViewById<TextView>(R.id.tv_right).text = text
    }



}
