package com.talrirex.smarthome.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A vertical wheel of texts: the selected one is drawn in the middle between two lines, larger
 * and in the highlight colour, its neighbours smaller above and below. Dragging moves the
 * selection by whole rows; when the finger lifts, OnSelectListener gets the selected text.
 * With setCircle(true) the rows wrap around.
 */
class PickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnSelectListener {
        fun onItemSelected(text: String)
    }

    private val data = ArrayList<String>()
    private var selected = 0
    private var circle = false
    private var maxTextSize = 48f
    private var minTextSize = 32f
    private var highlightColor = Color.BLACK
    private var normalColor = Color.GRAY
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2f; color = Color.LTGRAY }
    private var lastY = 0f
    private var moved = 0f
    private var listener: OnSelectListener? = null

    fun setCircle(circle: Boolean) {
        this.circle = circle
    }

    fun setLineColor(color: Int) {
        linePaint.color = color
        invalidate()
    }

    fun setHighlightColor(color: Int) {
        highlightColor = color
        invalidate()
    }

    fun setNormalColor(color: Int) {
        normalColor = color
        invalidate()
    }

    fun setMaxTextSize(size: Int) {
        maxTextSize = size.toFloat()
        invalidate()
    }

    fun setMinTextSize(size: Int) {
        minTextSize = size.toFloat()
        invalidate()
    }

    fun setData(list: List<String>) {
        data.clear()
        data.addAll(list)
        selected = if (data.isEmpty()) 0 else selected.coerceIn(0, data.size - 1)
        invalidate()
    }

    fun setSelected(index: Int) {
        if (index in data.indices) {
            selected = index
            invalidate()
        }
    }

    fun getSelectedText(): String? = data.getOrNull(selected)

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    private fun rowHeight() = maxTextSize * 2f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wanted = (rowHeight() * 5).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        val row = rowHeight()
        canvas.drawLine(0f, centerY - row / 2, width.toFloat(), centerY - row / 2, linePaint)
        canvas.drawLine(0f, centerY + row / 2, width.toFloat(), centerY + row / 2, linePaint)
        if (data.isEmpty()) return
        for (offset in -2..2) {
            val index = indexAt(selected + offset) ?: continue
            val y = centerY + offset * row + moved
            paint.textSize = if (offset == 0) maxTextSize else minTextSize
            paint.color = if (offset == 0) highlightColor else normalColor
            val baseline = y - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(data[index], width / 2f, baseline, paint)
        }
    }

    private fun indexAt(position: Int): Int? {
        if (data.isEmpty()) return null
        return when {
            position in data.indices -> position
            circle -> ((position % data.size) + data.size) % data.size
            else -> null
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = event.y
                moved = 0f
            }
            MotionEvent.ACTION_MOVE -> {
                moved += event.y - lastY
                lastY = event.y
                val row = rowHeight()
                // Each full row dragged down selects the row above, and the other way round.
                while (moved >= row / 2 && (circle || selected > 0)) {
                    selected = indexAt(selected - 1) ?: selected
                    moved -= row
                }
                while (moved <= -row / 2 && (circle || selected < data.size - 1)) {
                    selected = indexAt(selected + 1) ?: selected
                    moved += row
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moved = 0f
                invalidate()
                getSelectedText()?.let { listener?.onItemSelected(it) }
            }
        }
        return true
    }
}
