/*
 * Draws the view's text through its own StaticLayout, centred across the full width. Paint and
 * layout are rebuilt from the current text size, colour and text on each size change.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenterTextView extends TextView {

	private StaticLayout layout;
	private TextPaint paint;

	public CenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void buildLayout() {
		paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTextSize(getTextSize());
		paint.setColor(getCurrentTextColor());
		layout = new StaticLayout(getText(), paint, getWidth(),
				Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws only the prepared layout, so text set after the last size change shows only after
		// the next resize.
		layout.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		buildLayout();
	}

}
