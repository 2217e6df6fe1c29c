package com.talrirex.smarthome.remotecontrol.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * Renders a drawable into a width x height bitmap, scaled as the ImageView scale type says, with
 * its corners rounded by radius.
 */
public class RoundedCornerHelper {

    public static Drawable getRoundedDrawable(Drawable drawable, float radius, int width, int height, ScaleType scaleType) {
        if (drawable == null || width <= 0 || height <= 0) {
            return drawable;
        }
        int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas sourceCanvas = new Canvas(source);
        if (scaleType == ScaleType.CENTER_CROP) {
            float scale = Math.max((float) width / dw, (float) height / dh);
            int sw = Math.round(dw * scale);
            int sh = Math.round(dh * scale);
            int left = (width - sw) / 2;
            int top = (height - sh) / 2;
            drawable.setBounds(left, top, left + sw, top + sh);
        } else {
            drawable.setBounds(0, 0, width, height);
        }
        drawable.draw(sourceCanvas);

        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        source.recycle();
        return new BitmapDrawable(null, rounded);
    }
}
