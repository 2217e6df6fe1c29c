/*
 * Declares a factory so callers obtain a GestureDetector from an implementation instead of
 * constructing one directly.
 */
package com.pritelor.source.rvc.control.bc;

import android.content.Context;
import android.view.GestureDetector;

/**
 * Backwards-compatible class for gesture detector.
 *
 */
public interface IBCGestureDetector {
    GestureDetector createGestureDetector(Context context,
                                          GestureDetector.OnGestureListener listener);

}
