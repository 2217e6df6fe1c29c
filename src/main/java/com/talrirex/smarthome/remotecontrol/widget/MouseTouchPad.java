/*
 * A touch surface that turns finger movement into a fading trail drawn in the view, and turns taps
 * into remote mouse presses. onTouchEvent keeps trail, a short list of recent points that is
 * cleared when the finger lifts, and onDraw paints it. Every event then goes to a GestureDetector,
 * whose single-tap handler animates the child clickIcon at the tap point and posts "mouse_press"
 * through TvConnectionManager. Last, the event goes to the listener kept by setOnTouchListener.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrirex.smarthome.remotecontrol.R;
import com.talrirex.smarthome.remotecontrol.tv.TvConnectionManager;

import java.util.ArrayList;
import java.util.List;

public class MouseTouchPad extends FrameLayout {
    /**
     * Fed every event from onTouchEvent; only its single-tap callback does work here.
     */
    GestureDetector gestureDetector = new GestureDetector(new GestureListener());
    private Context context;
    List<Object> items = new ArrayList();
    Matrix matrix = new Matrix();
    Bitmap arrowBitmap;
    private Paint cursorPaint;
    private Paint trailPaint;
    private int trailMinSize = 5;
    private int maxTrailSize = 15;
    private int strokeWidth = 70;
    int pointerId = 1;
    /**
     * Points ordered oldest to newest, at most maxTrailSize long after each move.
     */
    List<PointF> trail = new ArrayList();
    /**
     * Taken from the inflated child with id mouse_sure_ok; tap handling uses it, so the layout
     * must supply that child.
     */
    private ImageView clickIcon = null;

    public void sendMousePress() {
        TvConnectionManager manager = TvConnectionManager.getInstance(getContext());
        manager.postControlAction("mouse_press");
    }

    /**
     * Round joins and caps let consecutive short segments blend into one smooth stroke.
     */
    private Paint createPaint(int color, int width) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        return paint;
    }

    private int threshold = 50;
    private int sampleSize = 5;
    private double scaleFactor = 1.35D;
    private boolean accelerated = true;
    int pointerIndex = 0;
    float startX = 0.0F;
    float startY = 0.0F;
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;
    private boolean pressed = false;
    private boolean moved = false;
    private OnTouchListener touchListener;
    private Paint accentPaint;

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With sz = 10, the segment alphas run from 1*255/10 = 25 for the oldest to 229 for the
        // newest, so the tail fades out.
        if ((this.trail != null) && (this.trail.size() > 2)) {
            int sz = this.trail.size();
            Path path = new Path();
            canvas.save();
            for (int i = 1; i < sz; i++) {
                path.reset();
                path.moveTo(((PointF) this.trail.get(i - 1)).x, ((PointF) this.trail.get(i - 1)).y);
                this.trailPaint.setAlpha(i * 255 / sz);

                path.lineTo(((PointF) this.trail.get(i)).x, ((PointF) this.trail.get(i)).y);
                // The accent stroke is drawn first at full alpha and the fading white stroke on
                // top, so the tail shows the accent colour.
                canvas.drawPath(path, this.accentPaint);
                canvas.drawPath(path, this.trailPaint);
            }
            try {
                canvas.restore();
            } catch (Exception e) {
                Log.e("ss", e.getLocalizedMessage(), e);
            }
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.clickIcon = ((ImageView) findViewById(R.id.mouse_sure_ok));
    }

    public MouseTouchPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.action_bar_arrow);
        setBackgroundColor(0);
        // A colour of -1 is opaque white.
        this.trailPaint = createPaint(-1, this.strokeWidth);

        // The accent stroke has the same width as the trail and is drawn beneath it.
        this.accentPaint = createPaint(context.getResources().getColor(R.color.common_global_actionbar_color), this.strokeWidth);       this.cursorPaint = createPaint(-1, 1);
    }

    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        // 0, 1 and 2 are MotionEvent's down, up and move actions.
        switch (event.getAction()) {
            case 0:
                PointF point = new PointF();
                point.x = eventX;
                point.y = eventY;
                this.trail.add(point);

                invalidate();
                break;
            case 1:
                this.trail.clear();
                invalidate();
                break;
            case 2:
                // Drops the oldest points before the append, so the list never exceeds 15.
                while (this.trail.size() >= maxTrailSize) {
                    this.trail.remove(0);
                }
                if (!this.trail.isEmpty()) {
                    PointF previousPoint = (PointF)this.trail.get(this.trail.size() - 1);
                    if (previousPoint != null) {
                        float distX = event.getX() - previousPoint.x;
                        float distY = event.getY() - previousPoint.y;
                        // Skips points 3 px or less from the last one; from (10,10), a move to
                        // (12,12) is about 2.83 px and is dropped, while (13,13) is about 4.24 px
                        // and is kept.
                        if (Math.sqrt(distX * distX + distY * distY) > 3.0D) {
                            PointF newPoint = new PointF();
                            newPoint.x = eventX;
                            newPoint.y = eventY;
                            this.trail.add(newPoint);
                            invalidate();
                        }
                    }
                    invalidate();
                }
                break;
        }
        this.gestureDetector.onTouchEvent(event);
        if (this.touchListener != null) {
            this.touchListener.onTouch(this, event);
        }
        // Consumes every event so later move and up events keep arriving at this view.
        return true;
    }

    /**
     * Keeps the listener in a field instead of passing it to the superclass; onTouchEvent calls it
     * after its own handling and ignores its result.
     */
    public void setOnTouchListener(OnTouchListener l) {
        this.touchListener = l;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        final int id = 0;

        GestureListener() {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        public boolean onSingleTapConfirmed(final MotionEvent event) {
            // The animation is swapped in on each tap and cleared 450 ms later, so repeated taps
            // restart it.
            clickIcon.setBackgroundResource(R.drawable.ctrl_ic_mid_click);
            AnimationDrawable background = (AnimationDrawable) clickIcon.getBackground();
            background.start();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickIcon.setBackgroundDrawable(null);
                }
            }, 450);
            // The cast needs clickIcon to be a direct child of this FrameLayout.
            LayoutParams layoutParams = (LayoutParams) clickIcon
                    .getLayoutParams();
            // Centres the icon on the tap; a tap at (300,200) with a 60x60 icon gives margins of
            // 270 and 170.
            layoutParams.leftMargin = (int) event.getX() - clickIcon.getWidth()
                    / 2;
            layoutParams.topMargin = ((int) event.getY() - clickIcon.getHeight()
                    / 2);
            updateViewLayout(clickIcon, layoutParams);
            sendMousePress();
            return super.onSingleTapConfirmed(event);
        }
    }
}
