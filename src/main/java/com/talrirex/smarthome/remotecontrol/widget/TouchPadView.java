/*
 * Turns a press-and-release gesture into one action code for an ActionListener: 0 for a tap under
 * 200 ms, or 1 to 4 for an up, right, down or left swipe. onTouchEvent feeds onPressDown,
 * onDragMove and onRelease, which share the touch fields. A swipe also starts an AnimateTask on a
 * single-thread executor, and that task steps frameIndex so draw can paint frames of an
 * AnimationDrawable at the press point, rotated toward the swipe. animStartTime is shared between
 * the view and its tasks so that only the newest task moves the frame.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.talrirex.smarthome.remotecontrol.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 触摸板
 * 可触摸的手势定义：点击、滑动（上左下右四个方向）
 * 非侵入性约定，所有功能的定义都放到 ActionListener 中。
 * 动画效果放到控件本身。
 */

public class TouchPadView extends RelativeLayout {
	private int swipeDirection = 0;// 滑动方向，0表示未滑动；1上；2右；3下；4左
	/**
	 * deltaX and deltaY accumulate movement since the last detected swipe and return to zero each
	 * time the threshold is crossed.
	 */
	private int deltaX, deltaY, lastX, lastY;
	private int touchX, touchY;
	private int downX, downY;
	private long pressTime;
	/**
	 * Pixels of accumulated travel on either axis that count as a swipe.
	 */
	private int swipeThreshold = 100;
	private ActionListener actionListener;
	/**
	 * draw paints nothing once frameIndex reaches this value.
	 */
	private int frameCount = 20;
	private int frameIndex = 0;
	private AnimationDrawable animDrawable;
	private int frameSize;
	private int minSize;
	private int frameHeight;
	private long animStartTime;
	private boolean touching = false;
	private Paint fillPaint;
	private Paint linePaint;
	private AnimateTask animTask;
	private boolean moved = false;

	/**
	 * With one worker thread, animation tasks queue behind each other. cancel(false) does not end
	 * runFrames' loop early, so a new task can wait for the old one.
	 */
	private Executor executor = Executors.newFixedThreadPool(1);

	private void notifyAction(int action) {
		if (actionListener != null) {
			actionListener.onAction(this, action);
		}
	}

	@SuppressLint("ResourceType")
	public TouchPadView(Context ctx, AttributeSet attr) {
		super(ctx, attr);
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		minSize = (int) Math.ceil(dm.density * 24.0F);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(ctx.getResources().getColor(R.color.btn_color_click));

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(1f);
		linePaint.setColor(Color.parseColor("#cad5fc"));
		linePaint.setAlpha(76);

		animDrawable = (AnimationDrawable) ctx.getResources()
				.getDrawable(R.anim.touch_anim);
		frameSize = (int) Math.ceil(dm.density * 48.0F);
		// Keeps the drawable's aspect ratio at the 48dp width, e.g. a 100x200 intrinsic size at
		// 144px width gives 144*200/100 = 288px.
		frameHeight = frameSize
				* animDrawable.getIntrinsicHeight()
				/ animDrawable.getIntrinsicWidth();
	}

	private void onPressDown(MotionEvent event) {
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		downX = touchX;
		downY = touchY;
		moved = false;
		touching = true;
		// A new press stops the running swipe animation before the gesture state is reset.
		cancelAnimation();
		swipeDirection = 0;
		deltaX = 0;
		frameIndex = 0;
		deltaY = 0;
		pressTime = System.currentTimeMillis();

		lastX = (int) event.getX();
		lastY = (int) event.getY();
	}

	private void cancelAnimation() {
		// Moving animStartTime on makes every running task's startTime stale, so their updates no
		// longer touch frameIndex.
		animStartTime = System.currentTimeMillis();
		if (animTask != null) {
			animTask.cancel(false);
		}
	}

	private void onDragMove(MotionEvent event) {
		deltaX += (int) event.getX() - lastX;
		deltaY += (int) event.getY() - lastY;

		lastX = (int) event.getX();
		lastY = (int) event.getY();

		touchX = (int) event.getX();
		touchY = (int) event.getY();

		// Picks the dominant axis. deltaX 150 with deltaY -40 gives 2 (right), and deltaY -120
		// with deltaX 30 gives 1 (up), since y grows downward. The deltas then reset, so on a long
		// drag the last detected direction wins.
		if (Math.abs(deltaX) > swipeThreshold
				|| Math.abs(deltaY) > swipeThreshold) {
			swipeDirection = Math.abs(deltaX) > Math.abs(deltaY) ? (deltaX > 0 ? 2
					: 4) : (deltaY > 0 ? 3 : 1);
			deltaX = 0;
			deltaY = 0;
		}
	}

	private void onRelease(MotionEvent event) {
		this.touching = false;
		// A swipe takes precedence. Only a press with no swipe that lasted under 200 ms reports a
		// tap, so a slow still press reports nothing.
		if (swipeDirection != 0) {
			notifyAction(swipeDirection);
			startAnimation();
		} else {
			if (System.currentTimeMillis() - pressTime < 200) {
				notifyAction(0);
			}
		}

		touchX = 0;
		touchY = 0;
	}

	public void startAnimation() {
		cancelAnimation();
		animTask = new AnimateTask();
		animStartTime = System.currentTimeMillis();
		// The task keeps its own copy of the start time for the staleness check in updateFrame.
		animTask.startTime = animStartTime;
		animTask.executeOnExecutor(executor);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (touching) {
			if (touchX != 0) {
				int y = touchY;
			}

		} else {
			canvas.save();
			// After release, the current frame is drawn only while a swipe direction is set.
			// Rotating by 90 * (direction - 1) about the press point turns the frame as drawn for
			// direction 1 (up) to the others, e.g. direction 4 rotates 270 degrees.
			if (swipeDirection != 0) {
				if (frameIndex < frameCount) {// 在frame没超过最大值的时候绘制动画

					Drawable dd = animDrawable.getFrame(frameIndex);
					canvas.rotate(90 * (swipeDirection - 1), downX, downY);
					// Centred horizontally on the press point. The frame reaches frameHeight
					// upward and ends frameSize/2 below the point.
					dd.setBounds(downX - frameSize / 2, downY - frameHeight
							+ frameSize / 2, downX + frameSize / 2, downY
							+ frameSize / 2);
					dd.draw(canvas);
				}
			}

			canvas.restore();
		}
		// Centres a 945-pixel line along the top edge, e.g. a width of 1080 starts it at x 67.
		canvas.drawLine((getWidth() - 945) / 2, 0, (getWidth() - 945) / 2 + 945, 0, linePaint);

	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onPressDown(event);
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			onRelease(event);
			break;

		case MotionEvent.ACTION_MOVE:
			onDragMove(event);
			break;

		// Any other action ends the touching state without reporting a gesture.
		default:
			touching = false;
			break;
		}
		// 是否消费event的返回值，值为true时，事件到此结束
		// 值为false时，为不消费事件，事件会在这个界面传递
		invalidate();
		return true;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public interface ActionListener {

		public void onAction(TouchPadView touchBoard, int swipeDirection);
	}

	class AnimateTask extends AsyncTask<Void, Integer, Void> {

		long startTime;

		protected Void runFrames(Void... voids) {

			// Publishes 0 through frameCount inclusive, 21 steps 20 ms apart, so the last value
			// equals frameCount and the drawing stops.
			for (int i = 0; i < frameCount + 1; i++) {
				publishProgress(i);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		protected void onFinished(Void result) {
			super.onPostExecute(result);
		}

		protected void updateFrame(Integer... values) {
			super.onProgressUpdate(values);
			// only the most recently started task advances the frame
			if (animStartTime == startTime) {
				frameIndex = values[0];
				TouchPadView.this.invalidate();
			}
		}

		/**
		 * These overrides only delegate. doInBackground runs on the executor thread, while
		 * progress and post-execute callbacks run on the main thread.
		 */
		@Override
		protected Void doInBackground(Void... voids) {
			return runFrames(voids);
		}

		@Override
		protected void onPostExecute(Void result) {
			onFinished(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateFrame(values);
		}
	}
}
