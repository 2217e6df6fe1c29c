/*
 * Draws a BitmapDrawable as a filled circle with a stroked ring on top. onMeasure fixes the radius
 * at half the shorter side. onDraw then fills that circle through a BitmapShader scaled to cover
 * the view and draws the border with borderPaint. The border colour and width are read once from
 * styled attributes in the constructor. Any other drawable type falls back to normal ImageView
 * drawing, with no circle and no border.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil

class CircleImageView : AppCompatImageView {
    private val paint = Paint()
    private var matrix = Matrix()
    /**
     * Set in onMeasure by integer halving of the shorter side, so a 101 by 80 view gives 40.
     */
    private var radius: Int = 0
    private var borderColor: Int = Color.WHITE
    private var borderWidth: Int = 5
    private var borderPaint = Paint()

    init {
        paint.isAntiAlias = true
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {

        // Indices 0 and 1 are the first and second entries of the CircleImageView styleable. When
        // unset, the colour defaults to white and the width to 5 dp.
        val array = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView)

        array?.apply {
            borderColor = getColor(0, Color.WHITE)
            borderWidth =
                    getDimension(1, DensityUtil.dpToPx(context, 5f).toFloat()).toInt()
            array.recycle()
        }
        // This must run after the attributes above are read, because borderPaint copies
        // borderColor and borderWidth only at this point.
        initBorderPaint()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = this.measuredWidth
        val height = this.measuredHeight
        radius = Math.min(width, height) / 2
    }


    override fun onDraw(canvas: Canvas?) {

        val drawable = this.drawable
        if (drawable is BitmapDrawable) {
            // A new shader is built on every draw, so it follows the current bitmap and the
            // measured size.
            paint.shader = createShader(drawable)

            canvas!!.drawCircle(
                (this.measuredWidth / 2).toFloat(),
                (this.measuredHeight / 2).toFloat(),
                radius.toFloat(),
                paint
            )


            // The stroke is centred on the path, so subtracting borderWidth keeps its outer edge
            // inside the view. With a shorter side of 100 and border 10, the radius is 45.25 and the stroke
            // spans about 40.25 to 50.25.
            canvas.drawCircle(
                (measuredWidth / 2).toFloat(),
                (measuredHeight / 2).toFloat(),
                ((radius * 2 - borderWidth + 0.5f) / 2),
                borderPaint
            )

        } else {
            super.onDraw(canvas)
        }


    }

    private fun createShader(drawable: BitmapDrawable): BitmapShader {

        val bitmap = drawable.bitmap
        val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The larger ratio makes the bitmap cover both sides. A 200 by 100 view with a 100 by 100
        // bitmap gives scale 2, and with no translation the image is anchored at the top-left.
        val scale =
            Math.max(measuredWidth.toFloat() / bitmap.width, measuredHeight.toFloat() / bitmap.height)
        matrix.setScale(scale, scale)
        bitmapShader.setLocalMatrix(matrix)
        return bitmapShader
    }

    /**
     * This is public, so it can be called again to reapply borderColor and borderWidth to the
     * paint.
     */
    fun initBorderPaint() {

        borderPaint.style = Paint.Style.STROKE
        borderPaint.color = borderColor
        borderPaint.isAntiAlias = true
        borderPaint.strokeWidth = borderWidth.toFloat()

    }

}
