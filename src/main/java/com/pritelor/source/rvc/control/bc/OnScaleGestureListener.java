/*
 * Each callback receives the detector itself, so handlers read focus, span and scale values from
 * it.
 */
package com.pritelor.source.rvc.control.bc;

/**
 * Listener for scale gesture events.
 *
 */
public interface OnScaleGestureListener {
  boolean onScale(IBCScaleGestureDetector detector);

  boolean onScaleBegin(IBCScaleGestureDetector detector);

  void onScaleEnd(IBCScaleGestureDetector detector);
}
