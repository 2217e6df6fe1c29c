package com.pritelor.source.rvc.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pritelor.common.utils.LetvLog;
import com.pritelor.source.rvc.protocol.RvcMainProcess;
import com.pritelor.source.rvc.protocol.RvcProto;

/**
 * Keeps the whole frame in memory, so every rectangle is valid and scrolling needs no refetch.
 */
public class FullBufferBitmapData extends AbstractBitmapData {
    private static final String TAG = "FullBufferBitmapData";

    /**
     * @param capacity the app's memory class in MB; logged, the frame always fits.
     */
    public FullBufferBitmapData(RvcProto rvc, RvcMainProcess view, int capacity) {
        super(rvc, view);
        bitmapwidth = framebufferwidth;
        bitmapheight = framebufferheight;
        LetvLog.i(TAG, "frame " + bitmapwidth + "x" + bitmapheight + ", memory class " + capacity + " MB");
        bitmapPixels = new int[bitmapwidth * bitmapheight];
        mbitmap = Bitmap.createBitmap(Math.max(1, bitmapwidth), Math.max(1, bitmapheight), Bitmap.Config.ARGB_8888);
    }

    @Override
    public int offset(int x, int y) {
        return y * bitmapwidth + x;
    }

    @Override
    public boolean validDraw(int x, int y, int w, int h) {
        return x >= 0 && y >= 0 && w > 0 && h > 0 && x + w <= bitmapwidth && y + h <= bitmapheight;
    }

    @Override
    public void updateView(ImageView v) {
        if (mbitmap == null || bitmapPixels == null) {
            return;
        }
        mbitmap.setPixels(bitmapPixels, 0, bitmapwidth, 0, 0, bitmapwidth, bitmapheight);
        v.setImageBitmap(mbitmap);
        v.invalidate();
    }

    @Override
    public void scrollChanged(int newx, int newy) {
        // the whole frame is held: nothing to fetch
    }

    @Override
    public void syncScroll() {
        // the whole frame is held: nothing to fetch
    }
}
