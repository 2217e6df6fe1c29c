/*
 * Draws a pill-shaped on/off toggle: a rounded background filled with one of two gradients,
 * optional ON and OFF labels, and a circle whose x position marks the state. The constructor reads
 * styled attributes and init builds the paints from them. onSizeChanged then derives the geometry
 * and both gradients from the final size, and drawing relies on those values. A click either flips
 * the state, animates the circle between its two end positions and calls onCheckedChanged, or,
 * when click switching is off, keeps the state and calls onToggled. setState jumps to a state
 * without animation.
 */
package com.talrirex.smarthome.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil
import com.talrirex.smarthome.common.utils.LogUtil

class SwitchButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle : Int = 0
) : View(context, attrs, defStyle) , View.OnClickListener{
    private var ballPaint: Paint? = null
    private var backPaint: Paint? = null
    private var textPaint: Paint? = null
    private var viewHeight = 0
    private var viewWidth = 0
    /**
     * Half the view height, set in onSizeChanged. It is the background's corner radius, the
     * circle's centre y and the circle's leftmost (CLOSE) centre x.
     */
    private var radius = 0
    private var ballRadius = 0f
    private var backRect: RectF? = null
    /**
     * Rightmost (OPEN) centre x of the circle: view width minus radius, so the circle stays inside
     * the rounded right end.
     */
    private var ballEndX = 0
    private var baseColor = 0
    private var checkedColor = 0
    /**
     * Current centre x of the circle. The animator and setState write it, and drawBall reads it.
     */
    private var ballX = 0f
    private val tag = SwitchButton::class.java.simpleName
    private var state = State.CLOSE
    private var checkedListener : OnCheckedChangeListener? = null
    /**
     * When false, a click leaves the state unchanged and only calls onToggled.
     */
    private var clickSwitch = true

    private var textSize = 0
    //是否绘制正文文字
    private var showText = false
    private var rightMargin = 0
    private var leftMargin = 0
    private var backgroundColor = 0
    private var ballColor = 0

    private var textColor = Color.WHITE

    init {
        // The loop below visits only attributes that have a value in the XML or the styles. Any
        // attribute without one keeps its field initializer (0, false or white), not the fallback
        // passed to the getter.
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.SwitchButton, defStyle, R.style.def_switch_view)
        val attrCount = typedArray.indexCount
        for (i in 0 until attrCount) {
            when (val attr = typedArray.getIndex(i)) {
                R.styleable.SwitchButton_sb_ball_color -> ballColor = typedArray.getColor(
                    attr,
                    Color.BLACK
                )
                R.styleable.SwitchButton_sb_background_color -> backgroundColor =
                    typedArray.getColor(attr, Color.BLACK)
                R.styleable.SwitchButton_sb_left_margin -> leftMargin = typedArray.getDimension(
                    attr,
                    DensityUtil.dpToPx(context, 10f).toFloat()
                ).toInt()
                R.styleable.SwitchButton_sb_right_margin -> rightMargin = typedArray.getDimension(
                    attr,
                    DensityUtil.dpToPx(context, 8f).toFloat()
                ).toInt()
                R.styleable.SwitchButton_sb_show_text -> showText =
                    typedArray.getBoolean(attr, false)
                R.styleable.SwitchButton_sb_text_color -> textColor =
                    typedArray.getColor(attr, Color.WHITE)
                R.styleable.SwitchButton_sb_text_size -> textSize = typedArray.getDimension(
                    attr,
                    DensityUtil.spToPx(context, 10f).toFloat()
                ).toInt()
            }
        }
        typedArray.recycle()

        // init must follow the loop because it builds the paints from the colors and text size
        // read there.
        init()

    }

    /**
     * Builds an anti-aliased, dithered paint. textSize and strokeWidth arrive as ints and are
     * converted to floats; round caps and joins affect only stroked shapes.
     */
    private fun createPaint(color: Int, textSize: Int, style: Paint.Style, strokeWidth: Int) : Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            this.strokeWidth = strokeWidth.toFloat()
            isDither = true
            this.textSize = textSize.toFloat()
            this.style = style
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }

    private fun init() {
        baseColor = backgroundColor
        checkedColor = Color.parseColor("#0C9EEA")
        ballPaint = createPaint(ballColor,0,Paint.Style.FILL,0)
        backPaint = createPaint(backgroundColor,0,Paint.Style.FILL,0)
        textPaint = createPaint(textColor,textSize,Paint.Style.FILL,0)

        state = State.CLOSE

        // The view handles its own clicks, so onClick receives every tap unless another listener
        // replaces this one.
        setOnClickListener(this)

    }

    private var borderWidth = 0f
    private var offGradient: LinearGradient? = null
    private var onGradient: LinearGradient? = null
    /**
     * Moves ballX from start to end over 200 ms, while the background gradient switches at once,
     * before the animation starts. Each update stores the animated value and requests a redraw.
     * The view is made unclickable for the run, so taps are ignored until the animation ends.
     */
    private fun animateToState(start: Int, end: Int, nextState: State) {
        val switchAnim = ValueAnimator.ofFloat(start.toFloat(), end.toFloat())
        switchAnim.addUpdateListener { animation -> //绑定小球平移
          ballX = animation.animatedValue as Float
            postInvalidate()
        }

        // Before onSizeChanged has run, both gradients are null; assigning null clears the shader,
        // so the plain paint color shows.
        if (nextState == State.OPEN) {
          backPaint!!.shader = onGradient
        } else {
            backPaint!!.shader = offGradient
        }
        postInvalidate()
        val animSet = AnimatorSet()
        animSet.playTogether(switchAnim)
        animSet.duration = 200
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                isClickable = false
            }

            override fun onAnimationEnd(animation: Animator) {
                isClickable = true
            }
        })
        animSet.start()
    }

    /**
     * Measured label bounds, filled in onSizeChanged. They must be set before drawText runs with
     * showText on.
     */
    private var onTextBounds: Rect? = null
    private var offTextBounds: Rect? = null
    /**
     * 绘制文字
     * @param canvas
     */
    private fun drawText(canvas: Canvas) {
        if (showText) {
            // ON starts at the left margin, and OFF is right-aligned inside the right margin. The
            // baseline centres the measured text height: for a 60 px rect and 20 px text, (60 -
            // 20) / 2 + 20 = 40.
            canvas.drawText(
                onText,
                leftMargin + backRect!!.left,
                (backRect!!.height() - onTextBounds!!.height()) / 2 + onTextBounds!!.height().toFloat(),
                textPaint!!
            )
            canvas.drawText(
                offText,
                backRect!!.right - offTextBounds!!.width() - rightMargin,
                (backRect!!.height() - offTextBounds!!.height()) / 2 + offTextBounds!!.height().toFloat(),
                textPaint!!
            )
        }
    }

    /**
     * 绘制小球
     * @param canvas
     */
    private fun drawBall(canvas: Canvas) {
        // The centre y equals radius, so the circle is vertically centred. ballRadius leaves a gap
        // of borderWidth above and below it.
        canvas.drawCircle(ballX, radius.toFloat(), ballRadius, ballPaint!!)
    }

    /**
     * 绘制背景
     * @param canvas
     */
    private fun drawBackground(canvas: Canvas) {
        canvas.drawRoundRect(backRect!!, radius.toFloat(), radius.toFloat(), backPaint!!)
    }

    fun getState(): State {
        return state
    }

    /**
     * The state is flipped before the endpoints are chosen. Flipping to CLOSE animates from
     * ballEndX back to radius; flipping to OPEN animates from radius to ballEndX. Listeners are
     * called right away, not when the animation ends.
     */
    override fun onClick(v: View) {
        LogUtil.debug(tag,"onClick:mCurrentState=$state"+"---mClickSwitch="+clickSwitch)


        if (clickSwitch){
            state = if (state == State.CLOSE) {
                State.OPEN
            } else {
                State.CLOSE
            }
            val startX: Int
            val endX: Int
            if (state == State.CLOSE) {
                startX = ballEndX
                endX = radius
            } else {
                startX = radius
                endX = ballEndX
            }

            animateToState(startX, endX, state)
            if (checkedListener != null) {
                if (state == State.OPEN) {
                    checkedListener?.onCheckedChanged(this, true)
                }else{
                    checkedListener?.onCheckedChanged(this, false)
                }

            }

        }else{
            // With switching off, the state reported is the current one, unchanged.
            if (checkedListener != null) {
                if (state == State.OPEN) {
                    checkedListener?.onToggled(true)
                }else{
                    checkedListener?.onToggled(false)
                }

            }
        }


    }

    override fun onDraw(canvas: Canvas) {
        // Each layer is drawn over the last: labels over the background, then the circle over the
        // labels, so the circle hides the label beneath it.
        drawBackground(canvas)
        drawText(canvas)
        drawBall(canvas)
    }


    /**
     * AT_MOST or UNSPECIFIED specs, such as wrap_content, are replaced with exact specs of
     * DEFAULT_WIDTH by DEFAULT_HEIGHT dp converted to pixels. EXACTLY specs pass through
     * unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    DEFAULT_WIDTH.toFloat(), resources.displayMetrics
                ).toInt(), MeasureSpec.EXACTLY
            )
        }
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    DEFAULT_HEIGHT.toFloat(), resources.displayMetrics
                ).toInt(), MeasureSpec.EXACTLY
            )
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Derives all geometry from the final size. For a 120 by 60 px view: borderWidth = 4, radius =
     * 30, ballRadius = (60 - 8) / 2 = 26, ballEndX = 90, and the circle starts at x 30.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewHeight = h
        viewWidth = w
        borderWidth = 1.0f * viewWidth / 30
        radius = viewHeight / 2 //背景的圆角
        ballRadius = (viewHeight - borderWidth * 2) / 2 //小球半径
        ballEndX = viewWidth - radius //小球终点位置
        ballX = radius.toFloat() //初始位置设置为圆角

        //绘制的矩形区域
        backRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        onTextBounds = Rect()
        // Bounds are measured with textPaint, so they follow the sb_text_size attribute.
        textPaint!!.getTextBounds(onText, 0, onText.length, onTextBounds)
        offTextBounds = Rect()
        textPaint!!.getTextBounds(offText, 0, offText.length, offTextBounds)

        // Both gradients run diagonally across the whole view and mirror beyond it. They are
        // rebuilt on each size change, but backPaint only picks up the new objects at the next
        // animateToState or setState.
        offGradient = LinearGradient(
            0f,
            0f,
            w.toFloat(),
            h.toFloat(),
            Color.parseColor("#D5D5D5"),
            Color.parseColor("#E5E5E5"),
            Shader.TileMode.MIRROR
        )
        onGradient = LinearGradient(
            0f,
            0f,
            w.toFloat(),
            h.toFloat(),
            Color.parseColor("#0085FE"),
            Color.parseColor("#00D3FF"),
            Shader.TileMode.MIRROR
        )
    }

    companion object {
        /**
         * Fallback size in dp, used by onMeasure when a spec is not exact.
         */
        private var DEFAULT_WIDTH = 120
        private var DEFAULT_HEIGHT = 60
    }

    private val onText = "ON"
    private val offText = "OFF"


    fun setClickSwitch(clickSwitch: Boolean) {
        this.clickSwitch = clickSwitch
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.checkedListener = listener
    }

    /**
     * Posting runs the change later on the view's message queue rather than immediately. The
     * circle jumps to its end position without animation, and no listener is called.
     */
    fun setState(status: State) {
            post {
                LogUtil.debug(tag,"setState: " + status+"-----mSwitchBallx:" + ballX)
                if (status == State.OPEN) {
                    state = status
                    backPaint!!.shader = onGradient
                    ballX = ballEndX.toFloat()
                    LogUtil.debug(tag,"mSwitchBallx:" + ballX)
                } else {
                    state = status
                    backPaint!!.shader = offGradient
                    ballX = radius.toFloat()
                    LogUtil.debug(tag,"mSwitchBallx:" + ballX)
                }

                postInvalidate()
            }


    }

    enum class State {
        OPEN, CLOSE
    }

    interface OnCheckedChangeListener {
        /**
         * 开关切换后的回调
         * @param button
         * @param checked 切换后是否打开
         */
        fun onCheckedChanged(button: SwitchButton, checked: Boolean)

        /**
         * 不切换开关时的点击事件
         * @param checked 当前是否打开
         */
        fun onToggled(checked : Boolean)
    }


}
