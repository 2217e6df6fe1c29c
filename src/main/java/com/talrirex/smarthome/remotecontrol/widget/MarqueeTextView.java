/*
 * A TextView that reports itself as always focused, so a marquee with an endless repeat keeps
 * scrolling without holding real focus.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 支持跑马灯效果的TextView
 * 实现marqueRepeatLimit="marquee_forever" 只有再获取到焦点的时候才能循坏滚动
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	/**
	 * Always true, so TextView treats the view as focused and starts its marquee.
	 */
	@Override
	public boolean hasFocus() {
		return true;
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	/**
	 * Left empty so losing real focus never stops the marquee.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction,
								  Rect previouslyFocusedRect) {

	}
}
