/*
 * Adds swipe-to-reveal menus to a RecyclerView whose rows are ViewGroups holding content plus a
 * menu as a second child. On press, onInterceptTouchEvent records the row under the finger and its
 * menu width, and it claims the gesture once movement is judged horizontal. onTouchEvent then
 * scrolls that row's content by the finger delta and, on release, starts a Scroller settle that
 * computeScroll plays out on the row. The pressed row stays in slidingView across gestures, so
 * pressing another row or a touch that is not a swipe snaps it shut. A listener hears each open or
 * close decision when its settle starts.
 */
package com.talrirex.smarthome.share.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.talrirex.smarthome.common.utils.LogUtil;

/**
 * 侧滑菜单的RecyclerView
 */

public class SlideRecyclerView extends RecyclerView {

    /**
     * Obtained lazily on the first event of a gesture and recycled on release, so it only holds
     * samples from the current gesture.
     */
    private VelocityTracker velocityTracker;
    /**
     * Reused hit-test rectangle, allocated on first use, so finding the touched row allocates
     * nothing per touch.
     */
    private Rect childRect;
    private OnMenuSlideListener menuSlideListener;

    private float downX;
    private float downY;
    /**
     * Finger x at the previous move; each move's delta is taken from it rather than from downX.
     */
    private float lastX;
    private int touchSlop;
    /**
     * Menu width in pixels, taken from the row's second child; -1 marks a row that cannot slide.
     */
    private int slideRange;
    /**
     * Set only when interception has claimed a horizontal swipe; it routes onTouchEvent into the
     * sliding branch.
     */
    private boolean sliding;
    private int slidingPosition;

    /**
     * Row of the latest press that hit a row, kept after the gesture ends so it can be closed
     * later.
     */
    private ViewGroup slidingView;
    private Scroller scroller;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    private void addVelocityMovement(MotionEvent motionEvent) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(motionEvent);
    }

    private void notifyMenuSlide(boolean slideOut, View slideMenu) {
        if (slideOut) {
            if (menuSlideListener != null)
                menuSlideListener.onMenuOpened(slideMenu);
        } else {
            if (menuSlideListener != null)
                menuSlideListener.onMenuClosed(slideMenu);
        }
    }

    private void resetVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Hit-tests visible children from the last drawn (topmost) back to the first, then turns the
     * child index into an adapter position by adding the first visible position: first visible 5
     * and child 2 hit gives 7. The layout manager must be a LinearLayoutManager, and x and y are
     * in this view's coordinates, as getHitRect reports them.
     */
    public int findChildPosition(int x, int y) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();

        Rect frame = childRect;
        if (frame == null) {
            frame = childRect = new Rect();
        }

        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return i + firstItem;
                }
            }
        }

        return RecyclerView.NO_POSITION;
    }

    /**
     * Snaps the row shut with no animation and without telling the listener.
     */
    public void closeSlidingView() {
        if (slidingView != null && slidingView.getScrollX() != 0) {
            slidingView.scrollTo(0, 0);
        }
    }

    /**
     * Runs during drawing; each pass moves the sliding row to the scroller's current offset and
     * invalidates again, so the settle plays frame by frame until the scroller finishes.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            slidingView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        addVelocityMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running settle so the row stays where the new press finds it.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                lastX = downX = x;
                downY = y;
                slidingPosition = findChildPosition(x, y);

                if (slidingPosition != NO_POSITION) {
                    ViewGroup oldSlidingView = slidingView;
                    int firstItem = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                    // Converts the adapter position back to a child index to fetch the row view.
                    slidingView = (ViewGroup) getChildAt(slidingPosition - firstItem);
                    // Only one row stays open: a press on a different row closes the previous one
                    // and reports it closed.
                    if (oldSlidingView != null && slidingView != oldSlidingView
                            && oldSlidingView.getScrollX() != 0) {
                        oldSlidingView.scrollTo(0, 0);
                        notifyMenuSlide(false, oldSlidingView);
                    }

                    // Rows with exactly two children can slide; the second child's width is how
                    // far the content may scroll.
                    if (slidingView.getChildCount() == 2) {
                        slideRange = slidingView.getChildAt(1).getWidth();
                    } else {
                        slideRange = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Velocity is in pixels per second. The test passes on a horizontal fling faster
                // than 600 px/s that beats vertical speed, or on horizontal travel of at least the
                // touch slop that beats vertical travel; returning true sends the rest of the
                // gesture to onTouchEvent.
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                float yVelocity = velocityTracker.getYVelocity();
                //一旦确定是横向滑动，就拦截事件
                if (Math.abs(xVelocity) > 600 && Math.abs(xVelocity) > Math.abs(yVelocity)
                        || Math.abs(x - downX) >= touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                    sliding = true;
                    return true;
                }


                break;
            case MotionEvent.ACTION_UP:
                resetVelocityTracker();
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This branch runs only after interception chose a row; any other event falls through to
        // the end of the method.
        if (sliding && slidingPosition != NO_POSITION) {
            float currentX = event.getX();
            addVelocityMovement(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (slideRange != -1) {
                        // Positive when the finger moves left, which scrolls the content left and
                        // reveals the menu. A step that would put scrollX at 0 or below, or past
                        // slideRange, is dropped whole while lastX still advances: with slideRange
                        // 200 and scrollX 190, a 20 px step gives 210, so the row stays at 190.
                        float deltaX = lastX - currentX;
                        if (slidingView.getScrollX() + deltaX <= slideRange && slidingView.getScrollX() + deltaX > 0) {
                            slidingView.scrollBy((int) deltaX, 0);
                        }
                        lastX = currentX;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (slideRange != -1) {
                        int scrollX = slidingView.getScrollX();
                        // Each settle's duration equals its distance, 1 ms per pixel. The listener
                        // is told when the settle starts, before the row reaches its end.
                        velocityTracker.computeCurrentVelocity(1000);
                        //快速向左滑动，展开菜单
                        if (velocityTracker.getXVelocity() < -600) {
                            scroller.startScroll(scrollX, 0, slideRange - scrollX, 0, Math.abs(slideRange - scrollX));
                            notifyMenuSlide(true, slidingView);
                        } else if (velocityTracker.getXVelocity() >= 600) {
                            //快速向右滑动，收起菜单
                            scroller.startScroll(scrollX, 0, -scrollX, 0, Math.abs(scrollX));
                            notifyMenuSlide(false, slidingView);
                        } else {
                            // A slow release snaps to the nearer end: with slideRange 200 and
                            // scrollX 120, 120 is not below 100, so the row opens the remaining 80
                            // px over 80 ms.
                            if (scrollX < slideRange / 2) {
                                scroller.startScroll(scrollX, 0, -scrollX, 0, Math.abs(scrollX));
                                notifyMenuSlide(false, slidingView);
                            } else {
                                scroller.startScroll(scrollX, 0, slideRange - scrollX, 0, Math.abs(slideRange - scrollX));
                                notifyMenuSlide(true, slidingView);
                            }
                        }

                        invalidate();
                    }

                    // Clears the gesture state so the next press starts fresh, even when this row
                    // could not slide.
                    slideRange = -1;
                    sliding = false;
                    slidingPosition = NO_POSITION;
                    resetVelocityTracker();
                    break;
                default:
                    break;
            }

            // Consumes every event of a claimed swipe so RecyclerView itself does not scroll the
            // list.
            return true;
        }

        // For touches not claimed as a swipe, any open row snaps shut before RecyclerView handles
        // the event as a scroll or tap.
        LogUtil.debug("SelectDeviceStateAdapter", "slide close:" + slidingView);
        closeSlidingView();
        resetVelocityTracker();
        return super.onTouchEvent(event);
    }

    /**
     * The listener may be null; notifyMenuSlide checks it before each call.
     */
    public void setmMenuSlide(OnMenuSlideListener listener) {
        menuSlideListener = listener;
    }

    /**
     * Receives the row view whose menu is opening or closing.
     */
    public interface OnMenuSlideListener {
        void onMenuOpened(View slideView);

        void onMenuClosed(View slideView);
    }
}
