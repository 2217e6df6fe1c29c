package com.pritelor.source.rvc.control;

import android.view.MotionEvent;

/**
 * One point of a fling, kept after the MotionEvent itself is recycled: position on the TV's frame
 * and time.
 */
public class MotionEventObj {
    private final int x;
    private final int y;
    private final long eventTime;

    public MotionEventObj(int x, int y, long eventTime) {
        this.x = x;
        this.y = y;
        this.eventTime = eventTime;
    }

    public MotionEventObj(MotionEvent event) {
        this((int) event.getX(), (int) event.getY(), event.getEventTime());
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public long getEventTime() {
        return eventTime;
    }
}
