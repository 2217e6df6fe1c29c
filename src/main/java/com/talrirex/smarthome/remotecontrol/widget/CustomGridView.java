/*
 * A GridView that consumes each ACTION_MOVE at dispatch, so dragging never scrolls it. Down, up
 * and other events take the normal path.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class CustomGridView extends GridView {

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// 消费掉GridView的滚动处理
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
