/*
 * Stand-in for com.zyyoona7.wheel.WheelView (the WheelView library, not served by Maven Central),
 * with the shortened member names the app's wheel dialogs use: a(min, max) fills the wheel with
 * the integers min..max, a(position, smooth) selects a position, setOnWheelChangedListener takes
 * a WheelView.b whose b(position) is told the selected position. It draws the items as text
 * around the selected row and moves the selection by whole rows as the finger drags.
 */
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    /** Wheel listener: a(offset) scrolled, a(old, new) item changed, b(position) selected, c(state) scroll state. */
    public interface b {
        void a(int scrollOffsetY);

        void a(int oldPosition, int newPosition);

        void b(int selectedPosition);

        void c(int state);
    }

    private static final int VISIBLE_ITEMS = 5;
    private final List<Integer> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedPosition;
    private float dragged;
    private float lastY;
    private b listener;
    /** Top and bottom edges of the selected row, known once laid out. */
    protected int mSelectedItemTopLimit;
    protected int mSelectedItemBottomLimit;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Fills the wheel with the integers min..max (none when max < min). */
    public void a(int min, int max) {
        data.clear();
        for (int i = min; i <= max; i++) {
            data.add(i);
        }
        if (selectedPosition >= data.size()) {
            selectedPosition = Math.max(0, data.size() - 1);
        }
        invalidate();
    }

    /** Selects a position; out-of-range positions are clamped. */
    public void a(int position, boolean smooth) {
        if (data.isEmpty()) {
            return;
        }
        int clamped = Math.max(0, Math.min(position, data.size() - 1));
        int old = selectedPosition;
        selectedPosition = clamped;
        invalidate();
        if (listener != null && old != clamped) {
            listener.a(old, clamped);
            listener.b(clamped);
        }
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public Integer getSelectedItemData() {
        return data.isEmpty() ? null : data.get(selectedPosition);
    }

    public void setOnWheelChangedListener(b listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return paint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (rowHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float row = rowHeight();
        mSelectedItemTopLimit = (int) (h / 2f - row / 2f);
        mSelectedItemBottomLimit = (int) (h / 2f + row / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float center = getHeight() / 2f;
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = selectedPosition + offset;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            float y = center + offset * row + dragged - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                if (listener != null) listener.c(1);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getY() - lastY;
                lastY = event.getY();
                if (listener != null) listener.a((int) dragged);
                float row = rowHeight();
                while (dragged >= row / 2 && selectedPosition > 0) {
                    dragged -= row;
                    a(selectedPosition - 1, false);
                }
                while (dragged <= -row / 2 && selectedPosition < data.size() - 1) {
                    dragged += row;
                    a(selectedPosition + 1, false);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = 0;
                invalidate();
                if (listener != null) listener.c(0);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
