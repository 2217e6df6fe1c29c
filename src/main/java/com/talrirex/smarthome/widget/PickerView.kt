package com.talrirex.smarthome.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A vertical picker: the selected text in the middle, larger and highlighted, its neighbours
 * above and below; dragging moves the selection, the nearest item is chosen on release.
 */
class PickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        View(context, attrs, defStyle) {

    interface OnSelectListener {
        fun onItemSelected(text: String)
    }

    private val data = ArrayList<String>()
    private var selected = 0
    private var circle = true
    private var lineColor = 0xFF3D8AF7.toInt()
    private var highlightColor = 0xFF3D8AF7.toInt()
    private var normalColor = 0xFF999999.toInt()
    private var maxTextSize = 48f
    private var minTextSize = 32f
    private var moveOffset = 0f
    private var lastY = 0f
    private var listener: OnSelectListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2f }

    fun setCircle(circle: Boolean) {
        this.circle = circle
    }

    fun setLineColor(color: Int) {
        lineColor = color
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

    fun setData(items: List<String>) {
        data.clear()
        data.addAll(items)
        selected = 0
        invalidate()
    }

    fun setSelected(position: Int) {
        if (position in data.indices) {
            selected = position
            moveOffset = 0f
            invalidate()
        }
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    private fun itemHeight(): Float = maxTextSize * 1.8f

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data.isEmpty()) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> lastY = event.y
            MotionEvent.ACTION_MOVE -> {
                moveOffset += event.y - lastY
                lastY = event.y
                val h = itemHeight()
                while (moveOffset > h / 2 && (circle || selected > 0)) {
                    selected = (selected - 1 + data.size) % data.size
                    moveOffset -= h
                }
                while (moveOffset < -h / 2 && (circle || selected < data.size - 1)) {
                    selected = (selected + 1) % data.size
                    moveOffset += h
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moveOffset = 0f
                invalidate()
                listener?.onItemSelected(data[selected])
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data.isEmpty()) return
        val cx = width / 2f
        val cy = height / 2f
        val h = itemHeight()
        linePaint.color = lineColor
        canvas.drawLine(0f, cy - h / 2, width.toFloat(), cy - h / 2, linePaint)
        canvas.drawLine(0f, cy + h / 2, width.toFloat(), cy + h / 2, linePaint)
        val visible = (height / h).toInt() / 2 + 1
        for (i in -visible..visible) {
            var index = selected + i
            if (circle) {
                index = ((index % data.size) + data.size) % data.size
            } else if (index !in data.indices) {
                continue
            }
            val y = cy + i * h + moveOffset
            val distance = Math.min(1f, Math.abs(y - cy) / (height / 2f))
            paint.textSize = maxTextSize - (maxTextSize - minTextSize) * distance
            paint.color = if (i == 0) highlightColor else normalColor
            paint.alpha = (255 * (1f - distance * 0.7f)).toInt()
            val fm = paint.fontMetrics
            canvas.drawText(data[index], cx, y - (fm.ascent + fm.descent) / 2, paint)
        }
    }
}
