package com.pritelor.source.rvc.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pritelor.source.rvc.protocol.RvcMainProcess;
import com.pritelor.source.rvc.protocol.RvcProto;

/**
 * The pixels of the TV's frame that RvcMainProcess draws rectangles into, and the bitmap shown
 * from them.
 */
public abstract class AbstractBitmapData {
    public int framebufferwidth;
    public int framebufferheight;
    public int bitmapwidth;
    public int bitmapheight;
    public int[] bitmapPixels;
    protected Bitmap mbitmap;
    protected RvcProto rvc;
    protected RvcMainProcess view;
    protected boolean waitingForInput;

    protected AbstractBitmapData(RvcProto rvc, RvcMainProcess view) {
        this.rvc = rvc;
        this.view = view;
        framebufferwidth = rvc.framebufferWidth;
        framebufferheight = rvc.framebufferHeight;
    }

    /** Index in bitmapPixels of the frame's point (x, y). */
    public abstract int offset(int x, int y);

    /** Whether the rectangle lies in the part of the frame that is kept. */
    public abstract boolean validDraw(int x, int y, int w, int h);

    /** Shows the current pixels in the view. */
    public abstract void updateView(ImageView v);

    public abstract void scrollChanged(int newx, int newy);

    public abstract void syncScroll();

    /** Called when the server's next message has come in. */
    public void doneWaiting() {
        waitingForInput = false;
    }

    public void dispose() {
        if (mbitmap != null) {
            mbitmap.recycle();
        }
        mbitmap = null;
        bitmapPixels = null;
    }
}
