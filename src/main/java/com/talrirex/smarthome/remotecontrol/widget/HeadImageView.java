/*
 * Shows its image clipped to a circle. Whenever the image changes, the drawable is rendered once
 * into a bitmap the size of the view, and that bitmap becomes a shader on a paint that fills a
 * circle. When no bitmap can be made, whether for a null image, a ColorDrawable or lack of memory,
 * the view draws as a plain ImageView.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HeadImageView extends ImageView {
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private Paint paint;
    private Drawable lastDrawable;
    private Bitmap circleBitmap;

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Renders the drawable stretched to the view's current width and height. Returns null for a
     * null drawable, for any ColorDrawable, or when allocating the bitmap runs out of memory.
     */
    private Bitmap drawableToBitmap(final Drawable drawable) {
        if (drawable == null)
            return null;
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
                return null;
            } else {
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), bitmapConfig);
            }

            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        boolean isTransform = false;
        // 当lastDrawble为null或者lastDrawble不等于当前的drawable，才进行转化
        if (lastDrawable == null || lastDrawable != drawable) {
            circleBitmap = drawableToBitmap(drawable);
            lastDrawable = drawable;
            isTransform = true;
        }
        if (circleBitmap == null) {
            super.onDraw(canvas);
        } else {
            // The circle is centred at (width/2, width/2) with radius width/2, using the width for
            // both axes. A taller view therefore shows the circle at the top, and a wider view
            // cuts it off at the bottom.
            int circleCenter = getWidth() / 2;
            if (isTransform) {
                // A new shader is made only for a new bitmap; CLAMP extends the edge pixels
                // wherever the circle reaches past the bitmap.
                BitmapShader shader = new BitmapShader(circleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
            }
            canvas.drawCircle(circleCenter, circleCenter, circleCenter, paint);
        }
    }
}
