/*
 * Draws its image through RoundedCornerHelper.getRoundedDrawable, passing a 6.0F value, the view's
 * width and height and CENTER_CROP, then stretches the returned drawable over the whole canvas.
 * With no image set, it falls back to normal ImageView drawing.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FullBackWithRoundedImageView extends ImageView {
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private boolean boundsReady = false;
    private Drawable lastDrawable;

    public FullBackWithRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        if (null == drawable) {
            super.draw(canvas);
            return ;
        }

        // lastDrawable follows the image currently set, so after this check it is the same object
        // that getDrawable returned for this frame.
        if (drawable != null && drawable != lastDrawable) {
            boundsReady = false;
            lastDrawable = drawable;
        }
        // The helper is called again on every draw, with the current width and height, rather than
        // once per image.
        Drawable rd = RoundedCornerHelper.getRoundedDrawable( lastDrawable, 6.0F, getWidth(), getHeight(), ScaleType.CENTER_CROP );

        int dWidth = rd.getIntrinsicWidth();
        int dHeight = rd.getIntrinsicHeight();
        int width = getWidth();
        int height = getHeight();
        int dHalfWidth = dWidth / 2;
        int dHalfHeight = dHeight / 2;
        int halfWidth = width / 2;
        int halfHeight = height / 2;

        double dx = Double.valueOf(halfWidth)/Double.valueOf(dHalfWidth);
        double dy = Double.valueOf(halfHeight)/Double.valueOf(dHalfHeight);

        double t = dx > dy ? dx : dy;
        int halfResultWidth = (int) Math.ceil(t*dHalfWidth);
        int halfResultHeight = (int) Math.ceil(t*dHalfHeight);
        // The returned drawable is stretched to the canvas's full width and height, whatever its
        // intrinsic size.
        rd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        rd.draw(canvas);
    }
}
