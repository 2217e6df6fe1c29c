/*
 * Draws a filled round rectangle or circle beneath a blurred drop shadow, for use as a view
 * background. Builder collects corner radius, fill color, shadow color, blur radius and offsets,
 * all in pixels, and build hands them to the private constructor. setBounds shrinks the drawing
 * area by the blur radius and moves it against the offset, so the blurred shadow stays inside the
 * view. draw then paints the shadow paint and then the fill paint into that area.
 * ShadowHelper.applyShadow builds one and sets it as a view's background.
 */
package com.talrirex.smarthome.common.utils

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.support.v4.view.ViewCompat
import android.view.View

class ShadowDrawable
/**
 * 构造函数
 *
 * @param shape        形状
 * @param colors       填充色
 * @param radius       圆角半径
 * @param shadowColor  阴影色
 * @param shadowRadius 阴影大小
 * @param offsetX      阴影X偏移
 * @param offsetY      阴影Y偏移
 */
private constructor(private val shape: Int
                    , private val colors: IntArray?
                    , private val radius: Int
                    , shadowColor: Int
                    , private val shadowRadius: Int
                    , private val offsetX: Int
                    , private val offsetY: Int) : Drawable() {

    // Its own color is transparent, so only the shadow layer set in init shows up.
    private val shadowPaint: Paint
    private val fillPaint: Paint
    // Inset rectangle computed by setBounds; it is null until then, and draw needs it.
    private var bounds: RectF? = null


    init {
        shadowPaint = Paint()
        shadowPaint.color = Color.TRANSPARENT
        shadowPaint.isAntiAlias = true
        shadowPaint.setShadowLayer(shadowRadius.toFloat(), offsetX.toFloat(), offsetY.toFloat(), shadowColor)
        //在绘制的时候显示我们需要的部分
        shadowPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        fillPaint = Paint()
        fillPaint.isAntiAlias = true
    }

    override fun draw(canvas: Canvas) {
        if (colors != null) {
            if (colors.size == 1) {
                fillPaint.color = colors[0]
            } else {
                fillPaint.shader = LinearGradient(bounds!!.left, bounds!!.height() / DIVISOR, bounds!!.right, bounds!!.height() / DIVISOR, colors, null, Shader.TileMode.CLAMP)
            }
        }
        // In the circle case the radius is half the shorter side, so bounds of 100 by 60 give a
        // 30px circle at the centre.
        if (shape == shapeRect) {
            canvas.drawRoundRect(bounds!!, radius.toFloat(), radius.toFloat(), shadowPaint)
            canvas.drawRoundRect(bounds!!, radius.toFloat(), radius.toFloat(), fillPaint)
        } else {
            val centerX = bounds!!.centerX()
            val centerY = bounds!!.centerY()
            val smallSize = Math.min(bounds!!.width(), bounds!!.height())
            canvas.drawCircle(centerX, centerY, smallSize / DIVISOR, shadowPaint)
            canvas.drawCircle(centerX, centerY, smallSize / DIVISOR, fillPaint)
        }
    }

    // Translucent because the shadow blends with what lies beneath.
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    // Alpha and color filter reach only the shadow paint; the fill paint is unchanged.
    override fun setAlpha(alpha: Int) {
        shadowPaint.alpha = alpha
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        // Example: bounds 0,0,200,100 with shadowRadius 18, offsetX 0 and offsetY 6 give
        // 18,12,182,76. Offset by 6 and blurred by 18, the shadow then reaches exactly from 0 to
        // 100 vertically.
        bounds = RectF((left + shadowRadius - offsetX).toFloat(), (top + shadowRadius - offsetY).toFloat(),
                (right - shadowRadius - offsetX).toFloat(), (bottom - shadowRadius - offsetY).toFloat())
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        shadowPaint.colorFilter = colorFilter
    }

    // Defaults: rectangle shape, corner radius 12, shadow radius 18, no offset, and a transparent
    // single fill color.
    class Builder {
        private var shape = shapeRect
        //圆角矩形
        private var radius = 12
        private var shadowColor = 0
        private var shadowRadius = 18
        private var offsetX = 0
        private var offsetY = 0
        private var colors: IntArray? = null

        init {

            shadowColor = Color.parseColor("#4d000000")
            colors = IntArray(1)
            colors!![0] = 0x00000000
        }

        fun setRadius(radius: Int): Builder {
            this.radius = radius
            return this
        }

        fun setShadowColor(shadowColor: Int): Builder {
            this.shadowColor = shadowColor
            return this
        }

        fun setShadowRadius(shadowRadius: Int): Builder {
            this.shadowRadius = shadowRadius
            return this
        }

        fun setOffsetX(offsetX: Int): Builder {
            this.offsetX = offsetX
            return this
        }

        fun setOffsetY(offsetY: Int): Builder {
            this.offsetY = offsetY
            return this
        }


        /**
         * 设置单色填充
         *
         * @param color 颜色
         * @return Builder
         */
        fun setColor(color: Int): Builder {
            // Writes the array's only slot, so the fill stays one solid color.
            colors!![0] = color
            return this
        }


        fun build(): ShadowDrawable {
            return ShadowDrawable(shape, colors, radius, shadowColor, shadowRadius, offsetX, offsetY)

        }
    }

    /**
     * 直接指定控件的阴影
     */
    companion object ShadowHelper {

        /**
         * Shape code for the round rectangle; draw treats any other value as a circle.
         */
        var shapeRect = 1
        /**
         * Halves the shorter side for the circle radius and the height for the gradient line.
         */
        private val DIVISOR = 2

        fun applyShadow(view: View
                        , color: Int
                        , radius: Int
                        , shadowColor: Int
                        , shadowRadius: Int
                        , offsetX: Int
                        , offsetY: Int) {
            val shadowDrawable = Builder()
                    .setColor(color)
                    .setRadius(radius)
                    .setShadowColor(shadowColor)
                    .setShadowRadius(shadowRadius)
                    .setOffsetX(offsetX)
                    .setOffsetY(offsetY)
                    .build()
            //单独给View设置阴影，需要通过setLayerType告诉View不要对阴影进行硬件加速
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            // Replaces the view's existing background.
            ViewCompat.setBackground(view, shadowDrawable)
        }


    }
}
