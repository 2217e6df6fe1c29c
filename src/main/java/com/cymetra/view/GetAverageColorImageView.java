/*
 * Shows images and, when a SingleColorMask is set, swaps in a tinted copy of any image that
 * BitmapUtils judges to be a single color. setImageDrawable turns the drawable into a bitmap and
 * reuses a tinted drawable from the shared cache when one exists. Otherwise it may start a
 * MaskTask, which tints on a shared pool and replaces the image when done. A different branch
 * starts a RedrawTask, which waits 20 ms and then calls the ReShowCallBack. Until a task finishes,
 * the drawable passed in, or its cached tinted copy, stays displayed, and each new image cancels
 * the tasks started for the previous one.
 */
package com.cymetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrirex.smarthome.common.utils.BitmapUtils;
import com.talrirex.smarthome.common.utils.ThreadUtil;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GetAverageColorImageView extends ImageView {
    /**
     * This is shared by all instances and written from pool threads, hence a synchronized map. It
     * is keyed weakly by the source bitmap and holds the tinted drawable.
     */
    private static Map<Bitmap, Drawable> bitmapCache = Collections.synchronizedMap(new WeakHashMap<Bitmap, Drawable>());
    /**
     * Five threads are shared by all instances, so tinting runs in parallel instead of on
     * AsyncTask's default serial executor.
     */
    private static Executor executor = Executors.newFixedThreadPool(5);
    private ReShowCallBack reShowCallBack;
    private SingleColorMask singleColorMask;

    private class MaskTask extends AsyncTask<Void, Object, Drawable> {
        private int color;
        private Bitmap sourceBitmap;

        public MaskTask(Bitmap bitmap, int color) {
            this.sourceBitmap = bitmap;
            this.color = color;
        }

        protected Drawable computeMaskedDrawable(Void... voidArr) {
            // The cache is checked again because another task may have tinted the same bitmap
            // after setImageDrawable looked. The key is only the source bitmap, so a cached result
            // is reused whatever color this task was given.
            if (GetAverageColorImageView.bitmapCache.containsKey(this.sourceBitmap)) {
                return (Drawable) GetAverageColorImageView.bitmapCache.get(this.sourceBitmap);
            }
            Bitmap masked = BitmapUtils.tintBitmap(this.sourceBitmap, this.color);
            BitmapDrawable maskedDrawable = new BitmapDrawable(masked);
            GetAverageColorImageView.bitmapCache.put(this.sourceBitmap, maskedDrawable);
            return maskedDrawable;
        }

        protected void applyDrawable(Drawable drawable) {
            super.onPostExecute(drawable);
            if (drawable != null) {
                try {
                    // Calls ImageView's setImageDrawable directly, since the override would cancel
                    // this view's tasks and run the mask checks again on the tinted drawable.
                    GetAverageColorImageView.super.setImageDrawable(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Drawable doInBackground(Void... voidArr) {
            return computeMaskedDrawable(voidArr);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            applyDrawable(drawable);
        }
    }

    private class RedrawTask extends AsyncTask<Void, Void, Void> {
        Drawable drawable;

        public RedrawTask(Drawable drawable) {
            this.drawable = drawable;
        }

        protected Void delay(Void... voidArr) {
            ThreadUtil.sleep(20L);
            return null;
        }

        /**
         * Runs on the main thread after the 20 ms delay; with no callback set, the task has no
         * visible effect.
         */
        protected void notifyReShown(Void voidR) {
            super.onPostExecute(voidR);
            if (GetAverageColorImageView.this.getReShowCallBack() != null) {
                GetAverageColorImageView.this.getReShowCallBack().onReShow();
            }
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            return delay(voidArr);
        }

        @Override
        protected void onPostExecute(Void voidR) {
            notifyReShown(voidR);
        }
    }

    public interface ReShowCallBack {
        void onReShow();
    }

    public interface SingleColorMask {
        int getColor();

        int getThreshold();
    }

    public GetAverageColorImageView(Context context) {
        super(context);
    }

    public GetAverageColorImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private MaskTask maskTask;
    private RedrawTask redrawTask;

    /**
     * cancel(true) interrupts a running task, and a cancelled AsyncTask gets onCancelled instead
     * of onPostExecute, so a late result cannot overwrite a newer image.
     */
    private void cancelTasks() {
        if (this.maskTask != null) {
            this.maskTask.cancel(true);
        }
        if (this.redrawTask != null) {
            this.redrawTask.cancel(true);
        }
    }

    public ReShowCallBack getReShowCallBack() {
        return this.reShowCallBack;
    }

    public SingleColorMask getSingleColorMask() {
        return this.singleColorMask;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        cancelTasks();
        if (getSingleColorMask() != null) {
            Bitmap bitmap = null;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                // PixelFormat.OPAQUE is -1, so opaque drawables are drawn into an RGB_565 bitmap
                // and others into ARGB_8888. A null drawable or one with no intrinsic size is
                // shown unchanged.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas);
            }
            if (bitmap != null) {
                // A cache hit replaces the drawable shown right away; only a cache miss reaches
                // the single-color check.
                if (bitmapCache.containsKey(bitmap)) {
                    drawable = (Drawable) bitmapCache.get(bitmap);
                } else if (BitmapUtils.isSingleColor(bitmap, getSingleColorMask().getThreshold(), 16)) {
                    this.maskTask = new MaskTask(bitmap, getSingleColorMask().getColor());
                    this.maskTask.executeOnExecutor(executor, new Void[0]);
                } else if (bitmap.getPixel(0, 0) == 16777216) {
                    this.redrawTask = new RedrawTask(drawable);
                    this.redrawTask.executeOnExecutor(executor, new Void[0]);
                }
            }
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Cancels after the resource is set, so results of tasks started for an earlier drawable
        // are never applied over it.
        cancelTasks();
    }

    public void setReShowCallBack(ReShowCallBack reShowCallBack) {
        this.reShowCallBack = reShowCallBack;
    }

    public void setSingleColorMask(SingleColorMask singleColorMask) {
        this.singleColorMask = singleColorMask;
    }
}
