/*
 * Builds a plain platform GestureDetector from the given context and listener, with no further
 * setup or configuration.
 */
package com.pritelor.source.rvc.control.bc;

import android.content.Context;
import android.view.GestureDetector;

public class BCGestureDetectorDefault implements IBCGestureDetector {
    @Override
    public GestureDetector createGestureDetector(Context context,
            GestureDetector.OnGestureListener listener) {
        return new GestureDetector(context, listener);
    }
}
