/*
 * Shows a scene icon that moves through four states: normal, loading (a spinning
 * SmoothRoundProgressBar over a dimmed icon), success (a result image) and failure. Clicks reach
 * the SceneListener only in the normal state. After success or failure, setState schedules its own
 * return to normal, so a caller only reports the start and the outcome.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.talrirex.smarthome.R
import name.gudong.util.ResourceUtils

/**
 * 场景icon控件
 */
class SceneView : FrameLayout {
    private var sceneIcon: ImageView? = null
    private var loadingView: SmoothRoundProgressBar? = null
    private var resultImage: ImageView? = null
    private var listener: SceneListener? = null
    private var state = State.STATE_NORMAL
    private val delay = 2000

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.scene_view, this, true)
        sceneIcon = findViewById(R.id.sceneIcon)
        loadingView = findViewById(R.id.loading_view)
        resultImage = findViewById(R.id.img_result)
        // Clicks made while loading or while a result is showing are dropped, so one run cannot be
        // started twice.
        sceneIcon!!.setOnClickListener(OnClickListener {
            if (listener != null && state == State.STATE_NORMAL) {
                listener!!.onSceneClick()
            }
        })
    }

    fun setDrawable(resId: Int) {
        val drawable = ResourceUtils.getDrawable(context, resId)
        // The drawable becomes the icon's background, not its image source.
        sceneIcon?.background = drawable
    }

    fun setInnerListener(listener: SceneListener) {
        this.listener = listener
    }

    fun setState(state: State) {
        this.state = state
        when (state) {
            State.STATE_NORMAL -> {
                sceneIcon?.alpha = 1.0f
                loadingView?.visibility = View.GONE
                resultImage?.visibility = View.GONE
            }
            State.STATE_LOADING -> {
                // The icon stays at 30% opacity until the normal state restores it.
                sceneIcon?.alpha = 0.3f
                if (loadingView != null) {
                    if (loadingView!!.visibility == View.GONE) {
                        loadingView!!.visibility = View.VISIBLE
                    }
                    loadingView!!.startAnimation()
                }
            }
            State.STATE_SUCCESS -> {
                // With delay at 2000, the spinner stops and the result image appears after 2000ms.
                // The view returns to normal after 2000*3/2 = 3000ms, and the icon stays dimmed
                // until then.
                postDelayed({
                    if (loadingView != null) {
                        loadingView!!.stopAnimation()
                        loadingView!!.visibility = View.GONE
                    }
                    resultImage?.visibility = View.VISIBLE
                }, delay.toLong())
                postDelayed({ setState(State.STATE_NORMAL) }, (delay * 3 / 2).toLong())
            }
            // Failure has no visuals of its own. The reset to normal is posted with no delay, so
            // it runs on the next pass of the message queue.
            State.STATE_FAIL -> postDelayed({ setState(State.STATE_NORMAL) }, 0)
        }
    }

    interface SceneListener {
        fun onSceneClick()
    }

    enum class State {
        STATE_NORMAL, STATE_LOADING, STATE_SUCCESS, STATE_FAIL
    }
}
