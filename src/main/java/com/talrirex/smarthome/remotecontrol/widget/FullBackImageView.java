/*
 * Draws its image scaled to cover the whole view while keeping the image's aspect ratio. The image
 * is centred, so whatever overflows on one axis extends past the edges equally. With no image set,
 * it falls back to normal ImageView drawing.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FullBackImageView extends ImageView {
    private boolean boundsReady = false;
    private Drawable lastDrawable;

    public FullBackImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        if (null == drawable) {
            super.draw(canvas);
            return ;
        }

        if (drawable != null && drawable != lastDrawable) {
            boundsReady = false;
            lastDrawable = drawable;
        }

        int dWidth = drawable.getIntrinsicWidth();
        int dHeight = drawable.getIntrinsicHeight();
        int width = getWidth();
        int height = getHeight();
        int dHalfWidth = dWidth / 2;
        int dHalfHeight = dHeight / 2;
        int halfWidth = width / 2;
        int halfHeight = height / 2;

        double dx = Double.valueOf(halfWidth)/Double.valueOf(dHalfWidth);
        double dy = Double.valueOf(halfHeight)/Double.valueOf(dHalfHeight);

        // Taking the larger of the two scales makes sure both axes cover the view. For example, a
        // 200x100 view with a 100x100 image gives dx 2 and dy 1, so t is 2 and the bounds are
        // (0,-50)-(200,150).
        double t = dx > dy ? dx : dy;
        int halfResultWidth = (int) Math.ceil(t*dHalfWidth);
        int halfResultHeight = (int) Math.ceil(t*dHalfHeight);

        drawable.setBounds( halfWidth - halfResultWidth, halfHeight - halfResultHeight, halfWidth + halfResultWidth, halfHeight + halfResultHeight );
        boundsReady = true;

        drawable.draw(canvas);
    }
}
