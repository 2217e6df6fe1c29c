/*
 * Vertical seek strip that turns touches into action codes for a SeekActionListener. A press in
 * the top or bottom eighth sends 103 or 104 at once. A press in between records holdY, so a later
 * move or release more than a quarter of the height away sends 102 (down) or 101 (up). While a
 * touch is active, onDraw overlays a translucent circle at the finger's height on top of the
 * image. Each swipe clears holdY, so one press yields at most one swipe action.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.talrirex.smarthome.remotecontrol.R;

/**
 * 滑动控制
 */

public class TouchSeekView extends ImageView {
	private SeekActionListener listener;
	private float touchY;
	private Paint paint;
	private boolean touching = false;
	/**
	 * -1 means no swipe anchor; only a press in the middle band sets it.
	 */
	private int holdY = -1;

	private void resetHold(MotionEvent event) {
		holdY = -1;
	}

	private void dispatchAction(SeekActionListener thunk, int action) {
		if (thunk != null) {
			thunk.onAction(this, action);
		}
	}

	private void handleSwipe(MotionEvent event) {

		// With height 400 the threshold is 100px, so a press at y 200 swipes down once the finger
		// passes y 300.
		if (holdY != -1 && event.getY() - holdY > getHeight() / 4) {// 向下划
			holdY = -1;
			dispatchAction(listener, 102);
		} else if (holdY != -1
				&& event.getY() - holdY < -getHeight() / 4) {
			holdY = -1;
			dispatchAction(listener, 101);
		}
	}

	private void handleEdgeTouch(MotionEvent event) {
		resetHold(event);
		// With height 400, y below 50 sends 103 and y above 350 sends 104, and neither sets an
		// anchor.
		if (event.getY() < getHeight() / 8) {
			dispatchAction(listener, 103);
		} else if (event.getY() > getHeight() * 7 / 8) {
			dispatchAction(listener, 104);
		} else {
			holdY = (int) event.getY();
		}
	}

	public TouchSeekView(Context ctx, AttributeSet attr) {
		super(ctx, attr);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ctx.getResources().getColor(R.color.colorBlue));
		paint.setAlpha(75);
	}

	public SeekActionListener getTouchActionListener() {
		return this.listener;
	}

	protected void onDraw(Canvas canvas) {
		int vpaddingTop = getPaddingTop();
		int vpaddingBottom = getPaddingBottom();
		int vpaddingLeft = getPaddingLeft();
		int vpaddingRight = getPaddingRight();

		int vWidth = getWidth() - vpaddingLeft - vpaddingRight;
		// The circle's radius is half the padded width, centred horizontally in the padded area.
		int circleR = vWidth / 2;
		int vHeight = getHeight() - vpaddingTop - vpaddingBottom;
		int circleX = vpaddingLeft + vWidth / 2;
		int circleY = vpaddingTop + vHeight / 2;

		Drawable dab = getDrawable();

		int dWidth = dab.getMinimumWidth();
		int dHeight = dab.getMinimumHeight();

		if ((dWidth * vHeight / vWidth) > dHeight) {
			int drawW = vWidth * dHeight / vHeight;
		}

		circleR = vWidth / 2;
		circleX = vpaddingLeft + vWidth / 2;
		circleY = vpaddingTop + vHeight / 2;

		super.onDraw(canvas);

		if (touching) {
			canvas.drawCircle(circleX, touchY, circleR, paint);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Every event records the finger height and sets touching; the release and cancel cases
		// then clear it.
		touchY = event.getY();
		touching = true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleEdgeTouch(event);
			break;

		// There is no break, so a release also runs the swipe check and lifting far enough away
		// still fires an action.
		case MotionEvent.ACTION_UP:
			touching = false;

		case MotionEvent.ACTION_MOVE:
			handleSwipe(event);
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			touching = false;
			resetHold(event);
			break;
		}

		invalidate();

		return true;
	}

	public void setTouchActionListener(SeekActionListener thunk) {
		this.listener = thunk;
	}

	public void setTouchColor(int color) {
		paint.setColor(color);
	}

	public interface SeekActionListener {

		public void onAction(TouchSeekView touchBoard, int swipeDirection);
	}
}
