/*
 * Implements the scale detector interface without tracking anything: no gesture is ever in
 * progress, and every focus, span, time and scale reading is zero.
 */
package com.pritelor.source.rvc.control.bc;

import android.view.MotionEvent;

class DummyScaleGestureDetector implements IBCScaleGestureDetector {
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every touch event is reported as handled, even though no state changes.
    return true;
  }

  @Override
  public float getFocusX() {
    return 0;
  }

  @Override
  public float getFocusY() {
    return 0;
  }

  @Override
  public float getCurrentSpan() {
    return 0;
  }

  @Override
  public float getPreviousSpan() {
    return 0;
  }

  @Override
  public long getTimeDelta() {
    return 0;
  }

  @Override
  public long getEventTime() {
    return 0;
  }

  @Override
  public boolean isInProgress() {
    return false;
  }

  @Override
  public float getScaleFactor() {
    return 0;
  }
}
