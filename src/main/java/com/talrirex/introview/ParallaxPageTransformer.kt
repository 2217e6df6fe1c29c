package com.talrirex.introview

import android.support.v4.view.ViewPager
import android.view.View

/**
 * Moves chosen views of a page at their own speed while the page scrolls, and fades them out as
 * the page leaves.
 */
class ParallaxPageTransformer : ViewPager.PageTransformer {

	/**
	 * [id]: the view in the page; [parallaxFactor]: its horizontal speed relative to the page
	 * (negative moves against the scroll); [fadeFactor]: how fast it fades (1 = with the page).
	 */
	class ParallaxItem(val id: Int, val parallaxFactor: Float, val fadeFactor: Float) {
		companion object {
			fun defaultFactor(): Float = 1.0f
		}
	}

	private val items = ArrayList<ParallaxItem>()

	fun addItem(item: ParallaxItem): ParallaxPageTransformer {
		items.add(item)
		return this
	}

	override fun transformPage(page: View, position: Float) {
		val width = page.width
		for (item in items) {
			val view = page.findViewById<View>(item.id) ?: continue
			if (position > -1 && position < 1) {
				view.translationX = width * position * item.parallaxFactor
				view.alpha = Math.max(0f, 1f - Math.abs(position) * item.fadeFactor)
			} else {
				view.translationX = 0f
				view.alpha = 1f
			}
		}
	}
}
