/*
 * Shows a three-page intro pager with a dot indicator and a skip button that fades in, then opens
 * the main screen. onCreate inflates the layout and calls initViews, which fills the pager from
 * two string arrays and three images and points the indicator at page 0. The pager listener keeps
 * the indicator in step with the selected page. onDestroy ends a running fade and detaches that
 * listener so the pager no longer calls back into this activity.
 */
package com.talrirex.smarthome.guide

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.LinearInterpolator
import com.talrirex.smarthome.MainActivity
import com.talrirex.smarthome.R
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : AppCompatActivity() {
    private val TAG = "GuideActivity"

    private val pageCount = 3

    private var pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            pointView.setSelectedPosition(position)
        }
    }

    private fun initViews() {
        // With 3 pages, a limit of 2 keeps every page alive off screen, so swiping back never
        // rebuilds a page.
        introView.offscreenPageLimit = pageCount - 1
        introView.setupPages(
            supportFragmentManager,
            resources.getStringArray(R.array.splash_titles),
            resources.getStringArray(R.array.splash_tips),
            R.mipmap.img_splash1,
            R.mipmap.img_splash2,
            R.mipmap.img_splash3
        )
        pointView.setCount(pageCount)
        pointView.setSelectedPosition(0)
        introView.addOnPageChangeListener(pageChangeListener)

        // Passing true fades the skip button from invisible to fully opaque over the 500 ms set in
        // animateAlpha.
        animateAlpha(true, btnSkip)

        btnSkip.setOnClickListener {
            startActivity(Intent(this@GuideActivity, MainActivity::class.java))
            // Finishing the guide keeps Back on the main screen from returning here.
            finish()
        }
    }

    private var finished = false
    private var animator: ObjectAnimator? = null
    private fun animateAlpha(state: Boolean, view: View) {
        // state picks the direction: true runs alpha 0 to 1, false runs 1 to 0.
        animator = ObjectAnimator.ofFloat(view, "alpha", if (state) 0f else 1f, if (state) 1f else 0f)
        animator!!.duration = 500
        animator!!.interpolator = LinearInterpolator()
        animator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // Flips on every completed fade, so it holds true after an odd number of finished
                // animations.
                finished = !finished
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        animator!!.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        animator?.run {
            // end() jumps a running fade to its final alpha and fires onAnimationEnd before the
            // reference is dropped.
            if (isRunning) end()
            animator = null
        }
        introView?.removeOnPageChangeListener(pageChangeListener)
    }
}
