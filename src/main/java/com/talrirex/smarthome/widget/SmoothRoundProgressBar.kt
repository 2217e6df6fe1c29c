/*
 * Draws a ring whose colour sweeps from startColor to endColor, with a filled dot at the
 * start-colour end, and spins the whole view as a loading indicator. XML attributes can set the
 * stroke width, colours and duration; the defaults are 7dp, opaque white, translucent white and
 * 1200ms. onMeasure positions the dot, and onDraw builds a fresh gradient from colors on every
 * frame. startAnimation and stopAnimation drive a rotation of the view, which is also stopped when
 * the view is detached.
 */
package com.talrirex.smarthome.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.talrirex.smarthome.R

class SmoothRoundProgressBar : View {
    private val arcBounds = RectF()
    private var strokeWidth = 0
    var duration = 1200
    private var startColor = -0x1
    private var endColor = 0
    private var colors: IntArray? = null
    private var strokePaint: Paint? = null
    private var fillPaint: Paint? = null
    private var animator: ObjectAnimator? = null

    constructor(context: Context) : super(context) {
        initAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttributes(context, attrs)
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initAttributes(context, attrs)
    }

    private fun dpToPx(dp: Int): Int {
        val resources: Resources = resources
        val density = resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 7dp at density
        // 2.75 gives 19.25 + 0.5 = 19.75, so 19px.
        return (dp * density + 0.5f).toInt()
    }

    @SuppressLint("ResourceType")
    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        strokeWidth = dpToPx(7)
        startColor = -0x1
        endColor = Color.parseColor("#33ffffff")
        duration = 1200
        val attributes = intArrayOf(
            android.R.attr.id,
            android.R.attr.background,
            android.R.attr.layout_width,
            android.R.attr.layout_height
        )
        var a: TypedArray? = null
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.SmoothRoundProgressBar)
            // These numeric indices depend on the entry order of
            // R.styleable.SmoothRoundProgressBar.
            strokeWidth = a!!.getDimension(3, strokeWidth.toFloat()).toInt()
            startColor = a.getColor(2, startColor)
            endColor = a.getColor(1, endColor)
            duration = a.getInteger(0, duration)
        } finally {
            a?.recycle()
        }
        colors = intArrayOf(startColor, endColor)
        strokePaint = Paint()
        strokePaint!!.isAntiAlias = true
        strokePaint!!.strokeWidth = strokeWidth.toFloat()
        strokePaint!!.style = Paint.Style.STROKE
        strokePaint!!.strokeJoin = Paint.Join.ROUND
        strokePaint!!.strokeCap = Paint.Cap.ROUND
        strokePaint!!.color = startColor
        fillPaint = Paint()
        fillPaint!!.isAntiAlias = true
        fillPaint!!.color = startColor
        fillPaint!!.style = Paint.Style.FILL
    }

    fun startAnimation() {
        // The animator is built once and then reused, so a new duration takes effect only after
        // stopAnimation has cleared it.
        if (animator == null) {
            // Rotating from 0 to -360 turns the view counterclockwise once per duration, at
            // constant speed, forever.
            animator = ObjectAnimator.ofFloat(this, "rotation", 0f, -360f)
            animator!!.repeatCount = ValueAnimator.INFINITE
            animator!!.repeatMode = ValueAnimator.RESTART
            animator!!.setDuration(duration.toLong())
            animator!!.interpolator = LinearInterpolator()
        }
        animator!!.start()
    }

    fun stopAnimation() {
        if (animator != null) {
            // end() jumps the rotation to -360, which looks the same as 0. Clearing the field
            // makes the next start rebuild the animator with the current duration.
            animator!!.end()
            animator = null
        }
    }

    fun getEndColor(): Int {
        return endColor
    }

    fun setEndColor(color: Int) {
        if (endColor != color) {
            endColor = color
            // Only colors changes here; the invalidate makes onDraw build a new gradient from it
            // on the next frame.
            colors = intArrayOf(startColor, endColor)
            invalidate()
        }
    }

    fun getStrokeWidth(): Int {
        return strokeWidth
    }

    fun setStrokeWidth(width: Int) {
        if (strokeWidth != width) {
            strokeWidth = width
            strokePaint!!.strokeWidth = width.toFloat()
            // requestLayout reruns onMeasure, so the dot bounds follow the new width.
            requestLayout()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        val cx = measuredWidth / 2
        val cy = measuredHeight / 2
        // Insetting by half the stroke keeps the ring inside the view. For example, width 100 and
        // stroke 19 give a center of 50 and a radius of 50 - 9 = 41.
        val radius = measuredWidth / 2 - strokeWidth / 2
        val shader =
            SweepGradient(cx.toFloat(), cy.toFloat(), colors!!, null)
        strokePaint!!.shader = shader
        canvas.drawCircle(cx.toFloat(), cy.toFloat(), radius.toFloat(), strokePaint!!)
        canvas.save()
        canvas.drawOval(arcBounds, fillPaint!!)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The dot is a stroke-sized oval on the right edge, centred vertically, where the ring
        // begins. For 100x100 and stroke 19, the bounds are left 81, right 100, top 41 and bottom
        // 59.
        arcBounds.left = (measuredWidth - strokeWidth).toFloat()
        arcBounds.top = (measuredHeight / 2 - strokeWidth / 2).toFloat()
        arcBounds.right = measuredWidth.toFloat()
        arcBounds.bottom = (measuredHeight / 2 + strokeWidth / 2).toFloat()
    }

    companion object {
        private val TAG = SmoothRoundProgressBar::class.java.simpleName
    }
}
