/*
 * Layout that slides a child view, given through setmMoveView, to the right as the finger drags
 * horizontally, fading its own background as the child moves. A press records downX, moves
 * translate the child by the drag distance, and a release animates the child either out to the
 * screen width or back to its start. Which way it goes depends on whether the drag passed 40% of
 * the screen width. moveView must be set before any touch, since every touch path uses it.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrirex.smarthome.remotecontrol.util.DisplayUtil;

public class UnderView extends RelativeLayout {

	private float downX;
	private Handler handler;
	private View moveView;
	private float maxOffset;

	/**
	 * @method UnderView构造函数
	 * @param context
	 * @param attrs
	 */
	public UnderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The screen width is the full travel used by both the alpha ramp and the release
		// threshold.
		maxOffset = DisplayUtil.getScreenWidth(context);
	}

	/**
	 * @method 滑动到对应位置
	 * @param moveX
	 * @return void
	 */
	private void moveTo(float moveX) {
		float offsetX = (moveX - downX);
		// Leftward drags clamp to 0, so the child never moves left of its start.
		offsetX = offsetX < 0 ? 0 : offsetX;
		moveView.setTranslationX(offsetX);
		float off = maxOffset;
		int alpha = 0;
		if (getBackground() != null) {
			// Alpha falls linearly from 200 at rest to 0 at maxOffset, e.g. a 1080 width with a
			// 540 offset gives 100.
			alpha = (int) (((off - moveView.getTranslationX()) / off) * 200);
			getBackground().setAlpha(alpha);
		}
	}

	private void animateTo(float translateX, boolean isEnd) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(moveView, "translationX",
				translateX);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int alpha = 0;
				if (getBackground() != null) {
					// Recomputed on every frame so the fade follows the animation with the same
					// formula as moveTo.
					alpha = (int) (((maxOffset - moveView.getTranslationX()) / maxOffset) * 200);
					getBackground().setAlpha(alpha);
				}
			}
		});
		anim.setDuration(250).start();

		if (isEnd) {
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});
		}
	}

	private void handleRelease(float moveX) {
		boolean isEnd = false;
		float trans = 0;
		// With a 1080 width, a release more than 432px right of the press slides the child's left
		// edge to 1080; otherwise the target -getLeft puts its left edge back at x 0.
		if (moveX - downX > maxOffset * 0.40) {
			isEnd = true;
			trans = maxOffset - moveView.getLeft();
		} else {
			isEnd = false;
			trans = -moveView.getLeft();
		}
		animateTo(trans, isEnd);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float moveX = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = moveX;
			// Falls through to ACTION_MOVE, so the press itself calls moveTo with zero offset and
			// resets the background alpha to 200.
			onAnimationEnd();

		case MotionEvent.ACTION_MOVE:
			moveTo(moveX);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			handleRelease(moveX);
			break;

		}
		return true;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setmMoveView(View moveView) {
		this.moveView = moveView;
	}

}
