/*
 * A FrameLayout that mirrors children added through addView(View, int) in a list of its own, at
 * the same index clamped to that list's range.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DevicePanelLayout extends FrameLayout {
	private ArrayList<View> childViews = new ArrayList<>(28);
	
	public DevicePanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DevicePanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DevicePanelLayout(Context context) {
		super(context);
	}

	@Override
	public void addView(View child, int index) {
		// An index of -1, or one past the end, appends. For example, index 5 with 3 recorded
		// children goes to position 3.
		childViews.add(index < 0 || index > childViews.size() ? childViews.size() : index, child);
		super.addView(child, index);
	}

}
