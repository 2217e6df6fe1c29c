/*
 * Inflates a layout holding a ProgressBar and a dot ImageView, sizes both from styled attributes
 * when constructed, and on each setProgress call moves the dot so its right edge sits at the
 * filled part of the bar. The dot position is worked out in a posted runnable, after layout, so
 * that measured widths are real.
 */
package com.talrirex.smarthome.mine.update.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.LogUtil
import kotlinx.android.synthetic.main.update_progress_bar.view.*

/**
 * 进度条
 * 增加一个Dot显示进度
 */
class UpdateProgressBar @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // Defaults are raw pixel values, because getDimension returns pixels; they are kept only when
    // the attribute is absent.
    private var progressBarHeight = 9f //进度条高度
    private var dotSize = 22.5f //dot大小
    private val TAG = "UpdateProgressBar"

    init {
        initView(context, attrs)
    }

    fun initView(context: Context?, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.update_progress_bar, this, true)
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.UpdateProgressBar)
        if (typedArray != null) {
            // Index 1 is the bar height and index 0 the dot size, so these indexes follow the
            // attribute order in R.styleable.UpdateProgressBar.
            progressBarHeight = typedArray.getDimension(1, progressBarHeight)
            val bar = progress_bar as ProgressBar
            val barLp = bar.layoutParams
            barLp.height = progressBarHeight.toInt()
            dotSize = typedArray.getDimension(0, dotSize)
            val imageView = img_pbar_dot as ImageView
            val lp = imageView.layoutParams

            lp.width = dotSize.toInt()
            lp.height = dotSize.toInt()

            img_pbar_dot.layoutParams = lp
            typedArray.recycle()
        }
    }

    /**
     * 设置进度
     * @param progress 当前进度
     */
    fun setProgress(progress: Int) {

        // Posting defers the work until after a layout pass; called earlier, measuredWidth would
        // still be 0 and the dot would not move.
        post {
            val width = this@UpdateProgressBar.measuredWidth
            val dotWidth = img_pbar_dot.measuredWidth
            // Expects progress on a 0–100 scale. For example, with width 300, progress 40 and
            // dotWidth 20, progressWidth is 120 and left is 100.
            val progressWidth = progress * width / 100
            val left = progressWidth - dotWidth
            LogUtil.debug(TAG, "width:$width---dotWidth:$dotWidth---progressWidth:$progressWidth---left$left")

            // At low progress left is 0 or less, so the margin is left unchanged and the dot stays
            // where it was.
            if (left > 0) {
                val lp = img_pbar_dot.layoutParams
                lp as FrameLayout.LayoutParams
                lp.leftMargin = left
                img_pbar_dot.layoutParams = lp
            }

            progress_bar.setProgress(progress)
        }
    }

}
