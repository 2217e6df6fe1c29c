package com.talrirex.introview

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.animation.Interpolator
import com.ihsanbal.introview.R

/**
 * 在 xml 文件中使用 < IntroView /> 标签
 * > 调用 setupPages 设置视图样式
 *     1. titleRes              标题数组
 *     2. textRes               正文数组
 *     3. drawableRes           图片数组
 */
class IntroView : ViewPager {

	companion object {
		private var defaultScaleFactor = 0.5
		private const val AUTO_SCROLL_INTERVAL = 6000
	}

	/**
	 * Scroll durations are multiplied by this, so 0.5 turns a 600 ms page scroll into 300 ms.
	 */
	private val scaleFactor: Double = defaultScaleFactor
	private var scaleArgs: Bundle? = null
	private var adapter: AdapterPageSection? = null

	constructor(context: Context) : super(context) {
		initScroller(context, null)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		initScroller(context, attrs)
	}

	/**
	 * Override the Scroller instance with our own class so we can change the
	 * duration
	 *
	 */
	private fun initScroller(context: Context, attr: AttributeSet?) {
		// Layout preview cannot run the reflection below.
		if (isInEditMode) {
			return
		}
		try {
			// These are private ViewPager fields. If a lookup throws, the catch keeps the default
			// scroller and scaleArgs stays null.
			val scroller = ViewPager::class.java.getDeclaredField("mScroller")
			scroller.isAccessible = true
			val interpolator = ViewPager::class.java.getDeclaredField("sInterpolator")
			interpolator.isAccessible = true

			val scroller1 = ScaledScroller(
				getContext(),
				interpolator.get(null) as Interpolator
			)
			scroller.set(this, scroller1)
			if (attr != null) {
				val array = context.obtainStyledAttributes(attr, R.styleable.IntroView)
				// scaleArgs is only created when attributes are given; setupPages falls back to a
				// default bundle otherwise.
				scaleArgs = Bundle()
				scaleArgs!!.putInt("attr_scale_type", array.getInt(R.styleable.IntroView_scaleType, 0))
				array.recycle()
			}
			scroller1.setScaleFactor(scaleFactor)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	fun setupPages(fm: FragmentManager, titleRes: Array<String>, textRes: Array<String>, vararg drawableRes: Int) {
		// scaleArgs falls back to a default bundle here; each page receives it, including the scaleType value
		// (default 0).
		adapter = AdapterPageSection(fm, scaleArgs ?: Bundle().apply { putInt("attr_scale_type", 0) }, titleRes, textRes, drawableRes)
		setAdapter(adapter)
		setPageTransformer(
			false,
			ParallaxPageTransformer()
				.addItem(ParallaxPageTransformer.ParallaxItem(R.id.page_title, -0.65f, ParallaxPageTransformer.ParallaxItem.defaultFactor()))
				.addItem(ParallaxPageTransformer.ParallaxItem(R.id.page_text, -1.85f, ParallaxPageTransformer.ParallaxItem.defaultFactor()))
				.addItem(ParallaxPageTransformer.ParallaxItem(R.id.page_image, 2.0f, 2.0f))
		)
	}
}
