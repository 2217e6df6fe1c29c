/*
 * A TextView that folds text longer than a line limit and animates between folded and full height
 * when tapped, drawing an expand or collapse icon beside or below the text. onMeasure does the
 * groundwork: it measures the full text, decides whether folding applies, caps the lines when
 * folded, reserves icon padding once and records both heights. onClick flips the state and runs
 * HeightAnimation between those recorded heights while fading alpha up. The animating flag makes
 * onMeasure pass straight through during an animation so re-measurement does not undo the animated
 * height.
 */
package com.talrirex.smarthome.mine.update.widget

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.TextView
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.DensityUtil

class ExpandTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextView(context,attrs,defStyleAttr), View.OnClickListener {

    /**
     * The start callback receives the new expanded state (!collapsed after the toggle); the end
     * callback also receives this view.
     */
    interface OnExpandStateChangeListener {
        fun onExpandAnimationStart(isExpandAnimation: Boolean)
        fun onExpandAnimationEnd(view: TextView, isExpanded: Boolean)
    }
    companion object{
        private const val GRAVITY_BOTTOM = 0
        private const val GRAVITY_TOP = 1
        private const val GRAVITY_CENTER = 2
        private const val POSITION_INLINE = 0
        private const val DEFAULT_FLAG = 1
        private const val defaultMaxLines: Int = 8
        private const val defaultDuration: Int = 300
        private const val defaultFadeRatio: Float = 0.7f
    }
    /**
     * onMeasure runs many times, so this flag keeps the icon padding from being added again on
     * every pass.
     */
    private var paddingApplied = false
    /**
     * Recomputed in each full onMeasure pass; it is false when the text fits within maxLines, and
     * then clicks do nothing and no icon is drawn.
     */
    private var expandable = true; //标记文本是否可折叠
    private var collapsed=true; //默认折叠状态
    /**
     * Line cap while folded, read from max_collapsed_lines, default 8.
     */
    private var maxLines = defaultMaxLines
    private val animationDuration:Int //动画持续时间
    /**
     * Alpha at the start of an animation, rising to 1; a value of 1.0 turns the fade off.
     */
    private val fadeRatio:Float //渐变率

    private var expandIcon: Drawable? = null
        //展开图片
    private var collapseIcon: Drawable? = null
        // 折叠图片
    private var iconWidth:Int =0                // the actual width of icons
    /**
     * Gap in pixels between the text and the icon, default 2dp.
     */
    private var iconSpacing=0
    /**
     * For inline icons this picks the vertical placement; for icons below the text it picks the
     * horizontal one, where GRAVITY_TOP means the left edge.
     */
    private var iconGravity= GRAVITY_BOTTOM                  // gravity of icons
    private var iconPosition= POSITION_INLINE            // position of icons
    /**
     * Full-text height and folded height, taken from onMeasure; onClick animates between them.
     */
    private var expandedHeight=0                   //展开的高度
    private var collapsedHeight=0                  // 折叠的高度
    /**
     * Stays true from onClick until the animation ends.
     */
    private var animating =false                 // 记录动画执行状态

    private var listener:OnExpandStateChangeListener? =null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ExpandTextView, defStyleAttr, 0)
        maxLines = array.getInt(R.styleable.ExpandTextView_max_collapsed_lines, defaultMaxLines)
        animationDuration = array.getInt(R.styleable.ExpandTextView_animation_duration, defaultDuration)
        fadeRatio = array.getFloat(R.styleable.ExpandTextView_animation_fade_ratio, defaultFadeRatio)
        expandIcon = array.getDrawable(R.styleable.ExpandTextView_expand_icon)
        collapseIcon = array.getDrawable(R.styleable.ExpandTextView_collapse_icon)
        iconGravity =
            array.getInteger(R.styleable.ExpandTextView_icon_gravity, GRAVITY_BOTTOM)
        iconPosition =
            array.getInteger(R.styleable.ExpandTextView_icon_position, POSITION_INLINE)
        // getDimension returns pixels as a float; the fallback is 2dp converted to pixels, then
        // truncated to an int.
        iconSpacing = array.getDimension(
            R.styleable.ExpandTextView_icon_spacing,
            DensityUtil.dpToPx(context,2f).toFloat()
        ).toInt()
        // The TypedArray must be recycled once all attributes are read.
        array.recycle()

        // Falling back to the built-in icons gives the !! dereferences in onMeasure, onDraw and
        // onClick a drawable to use.
        if (expandIcon == null) {
            expandIcon = loadDrawable(context, R.drawable.ic_expand_small_holo_light);
        }

        if (collapseIcon == null) {
            collapseIcon = loadDrawable(context, R.drawable.ic_collapse_small_holo_light);
        }
        setClickable(true)
        setOnClickListener(this)
    }

    // 获取文本的真实的高度
    private fun measureTextHeight(view:TextView):Int{
        // getLineTop(lineCount) is the bottom of the last line, so this is the text height plus
        // compound padding; e.g. 10 lines of 20px with 4px top and bottom gives 208. Layout must
        // already exist, so call it only after super.onMeasure.
        return view.layout.getLineTop(view.lineCount) +
                (view.compoundPaddingTop + view.compoundPaddingBottom)
    }

    //加载资源
    @Suppress("DEPRECATION")
   private fun loadDrawable(context:
    Context, drawableResId:Int):Drawable {
        val resources = context.resources;
        // API 21 added the theme-aware overload.
        return if (isLollipopOrLater()) {
            resources.getDrawable(drawableResId, context.theme)
        } else resources.getDrawable(drawableResId)
    }

    //属性动画兼容低版本代码
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun setAlphaCompat(view:View,alpha:Float) {
        // Before API 11 there is no View.alpha, so a zero-length AlphaAnimation with fillAfter
        // holds the value instead.
        if (isHoneycomb()) {
            view.alpha=(alpha)
        } else {
            val alphaAnimation:AlphaAnimation = AlphaAnimation(alpha, alpha);
            alphaAnimation.duration=(0)
            alphaAnimation.fillAfter=(true)
            view.startAnimation(alphaAnimation);
        }
    }

    private fun isHoneycomb():Boolean{
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private fun isLollipopOrLater():Boolean{
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Animates the height of the target view from a start to an end height
     */
    private inner class HeightAnimation:Animation {
        private val targetView:View
        private val startHeight:Int
        private val endHeight:Int

        constructor(view:View,startHeight:Int,endHeight:Int){
            this.targetView=view
            this.startHeight=startHeight
            this.endHeight=endHeight
            setDuration(animationDuration.toLong())
        }

        override fun willChangeBounds():Boolean{
            return true
        }

        /**
         * Linear interpolation: from 160 to 400 at t=0.5 gives 280. maxHeight is set as well so
         * the TextView does not grow past the frame height. With fadeRatio 0.7, alpha at t=0.5 is
         * 0.85.
         */
        override fun applyTransformation(interpolatedTime:Float,t: Transformation) {
            val value = ((endHeight - startHeight) * interpolatedTime + startHeight).toInt()
            targetView.layoutParams.height=value
            maxHeight=value
            if (fadeRatio != 1.0f) {
                setAlphaCompat(this@ExpandTextView, fadeRatio + interpolatedTime * (1.0f - fadeRatio))
            }
        }

        override fun initialize(width:Int,height:Int,parentWidth:Int,parentHeight:Int){
            super.initialize(width,height,parentWidth,parentHeight)
        }
    }
    override fun onClick(v:View ){
        // Text that fits within the cap has nothing to toggle.
        if(!expandable){
            return
        }
        // Toggled first, so collapsed already names the target state when the animation is chosen.
        collapsed=!collapsed

        //改变图标
        val bitmap = Bitmap.createBitmap(collapseIcon!!.getIntrinsicWidth(),
            collapseIcon!!.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        val canvas = Canvas(bitmap);
        collapseIcon!!.setBounds(0, 0, collapseIcon!!.intrinsicWidth, collapseIcon!!.intrinsicHeight);
        collapseIcon!!.draw(canvas);
        val icon:ImageSpan = ImageSpan(expandIcon!!);
        val collapseIcon:ImageSpan =ImageSpan( context, bitmap);
        val ss:SpannableString = SpannableString("icon");
        ss.setSpan(if(collapsed)( icon)else(collapseIcon), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Set before the animation starts so that measure passes caused by changing layoutParams
        // skip re-measurement.
        animating=true
        // Starting from the current height keeps motion continuous if a click interrupts a running
        // animation, which clearAnimation below cancels.
        val animation: HeightAnimation = if(collapsed){
            HeightAnimation(this, getHeight(),
            collapsedHeight)
        }else{
            HeightAnimation(this, height,
                expandedHeight)
        }
        // Keeps the final frame applied after the animation ends.
        animation.setFillAfter( true)
        animation.setAnimationListener(object:Animation.AnimationListener{
            override fun onAnimationEnd(animation:Animation){
                clearAnimation()
                // Clearing the flag lets the next measure pass recompute both heights.
                animating=false
                this@ExpandTextView.listener?.onExpandAnimationEnd(this@ExpandTextView,!collapsed)
            }

            override fun onAnimationRepeat(animation:Animation) {
            }

            override fun onAnimationStart(animation:Animation){
                this@ExpandTextView.listener?.onExpandAnimationStart(!collapsed)
                // Drops alpha to fadeRatio so the fade-in starts from there.
                setAlphaCompat(this@ExpandTextView, this@ExpandTextView.fadeRatio)
            }
        })
        clearAnimation()
        startAnimation(animation)
    }

    override fun onDraw(canvas:Canvas){
        super.onDraw(canvas)
        if(expandable){
            val x:Int
            val y:Int
            if(iconPosition == POSITION_INLINE){
                // The icon sits in the reserved right padding; e.g. width 500 and
                // totalPaddingRight 58 (16 original + 40 icon + 2 spacing) give x = 444.
                x=width-totalPaddingRight+iconSpacing
                y=when (iconGravity) {
                    GRAVITY_CENTER -> (height - expandIcon!!.intrinsicHeight) / 2
                    GRAVITY_TOP -> totalPaddingTop
                    else -> height - totalPaddingBottom - expandIcon!!.intrinsicHeight
                }
            }else{
                // Below-text placement: the icon starts spacing pixels under the text area, inside
                // the reserved bottom padding.
                y=height-totalPaddingBottom+iconSpacing
                x=when (iconGravity) {
                    GRAVITY_CENTER -> (width - expandIcon!!.intrinsicWidth) / 2
                    GRAVITY_TOP -> totalPaddingLeft
                    else -> width - totalPaddingRight - expandIcon!!.intrinsicWidth
                }
            }

            // The canvas is shifted so the icon can be drawn at its own origin with intrinsic
            // bounds.
            canvas.translate(x.toFloat(),y.toFloat())
            // The folded state shows the expand icon and the expanded state shows the collapse
            // icon.
            if(collapsed){
                expandIcon!!.setBounds(0,0,expandIcon!!.intrinsicWidth,expandIcon!!.intrinsicHeight)
                expandIcon!!.draw(canvas)
            }else{
                collapseIcon!!.setBounds(0, 0, collapseIcon!!.getIntrinsicWidth(),
                    collapseIcon!!.getIntrinsicHeight());
                collapseIcon!!.draw(canvas);
            }

        }

    }

    override fun onMeasure(widthMeasureSpec:Int,heightMeasureSpec:Int) {
        // Returning here during an animation leaves the animated height in place.
        if(visibility==View.GONE||animating){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Wrap content and an unlimited line count undo the fixed height set by the animation, so
        // this pass measures the whole text. layoutParams must be non-null, so the view must
        // already be in a parent.
        layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT
        setMaxLines(Integer.MAX_VALUE)
        super.onMeasure(widthMeasureSpec,heightMeasureSpec)
        if(getLineCount()<=maxLines){
            expandable=false
            return
        }
        expandable=true
        // Taken from the uncapped pass, so it is the full expanded height.
        expandedHeight= measureTextHeight(this as TextView)
        if(collapsed){
            setMaxLines(maxLines)
        }
        iconWidth=expandIcon!!.intrinsicWidth
        if(!paddingApplied){
            if(iconPosition== POSITION_INLINE){
                setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight()+iconWidth+iconSpacing,getPaddingBottom())
            }else{
                setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight(),getPaddingBottom()+expandIcon!!.intrinsicHeight+iconSpacing)
            }
            paddingApplied=true
        }
        // The second pass applies the line cap and icon padding; measuredHeight then includes
        // both, so it becomes the folded height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if(collapsed){
            collapsedHeight=measuredHeight
        }

    }
    /**
     * Only sets the flag: nothing is redrawn or animated, and the change shows at the next measure
     * pass.
     */
    fun setCollapsed( collapsed:Boolean){
        this.collapsed=collapsed
    }

    /**
     * 设置展开动画状态的监听器
     */
    fun setOnExpandStateChangeListener(listener:OnExpandStateChangeListener) {
        this.listener = listener
    }

    override fun setText(text:CharSequence,type: BufferType) {
        // New text always starts folded.
        setCollapsed(true);
        super.setText(text, type)
    }

}
