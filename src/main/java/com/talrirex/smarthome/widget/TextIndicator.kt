/*
 * A tab-style label widget that inflates a text view and an indicator view into itself and
 * switches both between a normal and a focused look. The constructor reads styled attributes over
 * the field defaults and styles the text only. setRequestFocus must be called later to change the
 * text colour and to give the indicator its normal or focus drawable as background.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil

class TextIndicator : LinearLayout {
    private val className = TextIndicator::class.java.simpleName

    /**
     * These initializers run after the super call and before the constructor body, so the
     * attribute reads below can fall back to them.
     */
    private var normalColor = ContextCompat.getColor(context, R.color.room_unselected_color)
    private var focusColor = ContextCompat.getColor(context, R.color.colorLightBlack)
    /**
     * Kept in pixels because it is later applied with COMPLEX_UNIT_PX.
     */
    private var textSize: Int = DensityUtil.dpToPx(context, 16f)
    private var bold: Boolean = false

    private val textView: TextView?
    private val indicatorView: View?

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        // Attributes are read by position in the TextIndicator styleable: 0 title, 1 normal
        // colour, 2 focus colour, 3 text size, 4 bold flag.
        val array = context.obtainStyledAttributes(attrs, R.styleable.TextIndicator)
        val title = array.getString(0)
        normalColor = array.getColor(1, normalColor)
        focusColor = array.getColor(2, focusColor)
        textSize = array.getDimensionPixelSize(3, textSize)
        // Bold only when the integer is exactly 1; an absent attribute reads as 0 and gives the
        // default typeface.
        bold = array.getInteger(4, 0) == 1
        array.recycle()

        // With attachToRoot true the returned view is this layout, so the lookups below search its
        // inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.textview_indicator_widget, this, true)
        textView = view.findViewById<TextView>(R.id.textview)
        indicatorView = view.findViewById<View>(R.id.view)
        // The !! throws if the layout has no R.id.textview; afterwards textView is smart-cast for
        // the next lines.
        textView!!.text = title
        textView.setTextColor(normalColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        textView.typeface=if(bold)Typeface.DEFAULT_BOLD else Typeface.DEFAULT

    }

    /**
     * Sets the text colour first, then returns early if there is no indicator view, so only the
     * drawable step is skipped.
     */
    fun setRequestFocus(hasFocus: Boolean) {

        var drawable: Drawable? = null
        if (hasFocus) {
            textView?.setTextColor(focusColor)
            if (indicatorView == null) return
            // Context.getDrawable exists only from API 21, so older devices go through the
            // deprecated Resources call.
            drawable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                @Suppress("DEPRECATION")
                context.resources.getDrawable(R.drawable.textviewindicator_focus)
            } else {
                context.getDrawable(R.drawable.textviewindicator_focus)
            }
        } else {
            textView?.setTextColor(normalColor)
            if (indicatorView == null) return
            drawable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                @Suppress("DEPRECATION")
                context.resources.getDrawable(R.drawable.textviewindicator_normal)
            } else {
                context.getDrawable(R.drawable.textviewindicator_normal)
            }
        }

        // Reached only when indicatorView is non-null, because both branches return before this
        // otherwise.
        indicatorView.background = drawable
    }

}
