/*
 * Pinch-gesture state that scaling code reads after feeding touch events through onTouchEvent:
 * focus point, current and previous span, timing, and scale factor.
 */
package com.pritelor.source.rvc.control.bc;

import android.view.MotionEvent;

/**
 * Backwards-compatible interface for ScaleGestureDetector.
 */
public interface IBCScaleGestureDetector {
    boolean onTouchEvent(MotionEvent event);

    float getFocusX();

    float getFocusY();

    float getCurrentSpan();

    float getPreviousSpan();

    long getTimeDelta();

    long getEventTime();

    boolean isInProgress();

    float getScaleFactor();
}
