/*
 * Shows four dot outlines in a row and fills them left to right in a loop while the view is
 * attached. onAttachedToWindow starts a ValueAnimator whose value becomes currentPosition and
 * triggers a redraw. onDraw fills every dot whose index is at or below that value.
 * onDetachedFromWindow ends and drops the animator, so each attach starts a fresh one. onMeasure
 * sizes the view from the dot radius, spacing, stroke and padding.
 */
package com.talrirex.smarthome.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.common.utils.DensityUtil

class ConnectingLoading : View {

    private var paint: Paint? = null
    private var animator: ValueAnimator? = null
    private var dotCount = 4
    private var dotSpacing = DensityUtil.dpToPx(BaseApplication.getInstance().applicationContext, 12f)
    private var dotRadius = DensityUtil.dpToPx(BaseApplication.getInstance().applicationContext, 4f)
    private val tag = "ConnectingLoading"
    /**
     * Until the first animation update, this value leaves the first three dots filled.
     */
    private var currentPosition = 2
    private val strokeWidth:Float

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        strokeWidth = DensityUtil.dpToPx(context, 1F).toFloat()
        initPaint(context)
    }

    private fun initPaint(context: Context) {
        paint = Paint()
        paint?.color = Color.parseColor("#249723")
        paint?.strokeWidth = strokeWidth
        paint?.style = Paint.Style.STROKE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        startAnimation()

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the field makes the next startAnimation build a new animator, so update
        // listeners do not pile up across attach cycles.
        if (animator != null) {
            if (animator!!.isRunning)
                animator!!.end()
            animator = null
        }
    }

    private fun startAnimation() {
        if (animator == null)
            // The value runs from -1 to 4 each second. At -1 no dot is filled, then one more fills
            // per step, and at 3 and 4 all four stay filled before the cycle restarts.
            animator = ValueAnimator.ofInt(-1, 4)
        animator?.interpolator = LinearInterpolator()
        animator?.duration = 1000
        animator?.addUpdateListener { valueAnimator ->
            currentPosition = valueAnimator.animatedValue as Int
            invalidate()
        }
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.start()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.save()
        // Dot centres are offset by the stroke width and step by two radii plus the spacing. With
        // radius 8, spacing 24 and stroke 2, x is 10, 42, 74 and 106. The y position ignores
        // paddingTop.
        var center = paddingLeft + dotRadius * 1.0F
        for (i in 0..dotCount - 1) {
            // The shared paint switches style per dot, so the style must be set before every draw.
            if(i<=currentPosition){
                paint?.style = Paint.Style.FILL_AND_STROKE
                canvas?.drawCircle(center+strokeWidth,dotRadius+strokeWidth,dotRadius.toFloat(),paint!!)
            }else{
                paint?.style = Paint.Style.STROKE
                canvas?.drawCircle(center+strokeWidth,dotRadius+strokeWidth,dotRadius.toFloat(),paint!!)
            }
            center += (dotRadius * 2) + dotSpacing
        }

        canvas?.restore()

    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val initialWidth = this.suggestedMinimumWidth
        val initialHeight = this.suggestedMinimumHeight
        setMeasuredDimension(measureWidth(initialWidth, widthMeasureSpec), measureHeight(initialHeight, heightMeasureSpec))

    }

    private fun measureWidth(initial: Int, spec: Int): Int {

        var result = initial
        val mode = View.MeasureSpec.getMode(spec)
        val size = View.MeasureSpec.getSize(spec)

        // With radius 8, spacing 24, stroke 2 and no padding, the width is 64 + 72 + 16 = 152.
        val dotsWidth = (dotRadius * dotCount * 2 + dotSpacing * (dotCount - 1) + paddingLeft + paddingRight+strokeWidth*dotCount*2).toInt()
        when (mode) {
            View.MeasureSpec.EXACTLY ->
                result = size
            // AT_MOST takes the dots' own size without comparing it to the given limit.
            View.MeasureSpec.AT_MOST ->
                result = dotsWidth
            View.MeasureSpec.UNSPECIFIED ->
                result = Math.max(result, dotsWidth)
        }
        return result
    }

    private fun measureHeight(initial: Int, spec: Int): Int {

        var result = initial
        val mode = View.MeasureSpec.getMode(spec)
        val size = View.MeasureSpec.getSize(spec)

        // With radius 8, stroke 2 and no padding, the height is 16 + 4 = 20.
        val dotsHeight = (dotRadius * 2 + paddingTop + paddingBottom+strokeWidth*2).toInt()
        when (mode) {
            View.MeasureSpec.EXACTLY ->
                result = size
            View.MeasureSpec.AT_MOST ->
                result = dotsHeight
            View.MeasureSpec.UNSPECIFIED ->
                result = Math.max(result, dotsHeight)
        }
        return result
    }

}
