/*
 * Restricts touch handling to a shape. A byte map marks, pixel by pixel, where the view counts as
 * touched, and onTouchEvent passes only touches on marked pixels to View's own handling, returning
 * false elsewhere so they can reach views beneath. The map is built lazily on the first touch,
 * from the background drawable or, when setRespPath has supplied a path, from that path filled
 * into a bitmap. It is rebuilt after setRespPath is called again.
 */
package com.cymetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Array;

public class PolygonView extends View {
    private static final String TAG = "com.cymetra.view.PolygonView";
    private byte[][] hitMap;
    private Bitmap maskBitmap;
    Paint paint;
    private Path respPath;
    /**
     * -1 in either size means the hit map must be rebuilt on the next touch.
     */
    private int viewHeight = -1;
    private int viewWidth = -1;

    public PolygonView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    // 1 where the bitmap pixel is drawn, 0 where it is fully transparent
    private byte[][] buildHitMap(Bitmap bitmap) {
        // The array is indexed [x][y]. Any non-zero ARGB value counts, so an opaque bitmap, whose
        // black pixels still read back with full alpha, marks every pixel.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] iArr = new int[2];
        iArr[0] = width;
        iArr[1] = height;
        byte[][] bArr = (byte[][]) Array.newInstance(Byte.TYPE, iArr);
        for (int i = 0; i < width; i++) {
            for (int i2 = 0; i2 < height; i2++) {
                if (bitmap.getPixel(i, i2) == 0) {
                    bArr[i][i2] = (byte) 0;
                } else {
                    bArr[i][i2] = (byte) 1;
                }
            }
        }
        return bArr;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        // Sizes are taken at the first touch, so the view must by then be laid out with a non-zero
        // size and, without a path, must have a background.
        if (this.viewWidth == -1 || this.viewHeight == -1) {
            this.viewWidth = getWidth();
            this.viewHeight = getHeight();
            if (this.respPath == null) {
                Drawable background = getBackground();
                // PixelFormat.OPAQUE is -1, so an opaque background gets RGB_565 and every pixel
                // of it becomes touchable.
                Bitmap.Config config = background.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                this.maskBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, config);
                Canvas canvas = new Canvas(this.maskBitmap);
                background.setBounds(0, 0, this.viewWidth, this.viewHeight);
                background.draw(canvas);
            } else {
                this.maskBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(this.maskBitmap);
                Paint paint = new Paint();
                // Only non-zero pixels matter, so any opaque paint color marks the filled path.
                paint.setColor(-16776961);
                canvas2.drawPath(this.respPath, paint);
            }
            this.hitMap = buildHitMap(this.maskBitmap);
            // Only the byte map is kept; the bitmap is recycled right after it is read.
            this.maskBitmap.recycle();
            this.maskBitmap = null;
        }
        // A touch outside the size captured when the map was built is rejected, even if the view
        // has since grown.
        if (this.hitMap == null || x < 0 || y < 0 || x >= this.viewWidth || y >= this.viewHeight) {
            Log.i(TAG, " \u4f4d\u7f6e \u9519\u8bef " + x + " " + y);
            return false;
        } else if (this.hitMap[x][y] != (byte) 0) {
            return super.onTouchEvent(motionEvent);
        } else {
            Log.i(TAG, " \u7a7a\u767d\u4f4d\u7f6e  " + x + " " + y);
            return false;
        }
    }

    public void setRespPath(Path path) {
        this.respPath = path;
        // Before the first touch the map is left to be built lazily; after that a path is drawn at
        // the current size, and a null path leaves the background map to be built on the next touch.
        if (path == null) {
            this.viewWidth = -1;
            this.viewHeight = -1;
        } else if (this.viewWidth > -1 && this.viewHeight > -1) {
            this.viewWidth = getWidth();
            this.viewHeight = getHeight();
            this.maskBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.maskBitmap);
            Paint paint = new Paint();
            paint.setColor(-16776961);
            canvas.drawPath(path, paint);
            this.hitMap = buildHitMap(this.maskBitmap);
            this.maskBitmap.recycle();
            this.maskBitmap = null;
        }
    }
}
