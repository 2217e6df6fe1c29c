package com.talrirex.introview

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

class ScaledScroller : Scroller {

	/**
	 * A value of 1.0 keeps the caller's duration until setScaleFactor is called.
	 */
	private var scaleFactor = 1.0

	constructor(context: Context, interpolator: Interpolator) : super(context, interpolator)

	/**
	 * The scaled value is truncated to Int, so 251 ms × 0.5 gives 125 ms.
	 */
	fun setScaleFactor(factor: Double) {
		scaleFactor = factor
	}

	/**
	 * Function which gets called internally, delay in millis passed below
	 */
	override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
		// Ignore received duration, use scaled duration instead
		super.startScroll(startX, startY, dx, dy, (duration * scaleFactor).toInt())
	}
}
