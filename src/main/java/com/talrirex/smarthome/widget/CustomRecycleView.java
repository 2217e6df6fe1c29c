/*
 * Animates a horizontal list so a chosen visible item ends up centred. centerItem works out how
 * far the item sits from the centre and starts a Scroller over that distance. computeScroll then
 * passes each frame's change in scroller position to scrollBy until the run ends.
 */
package com.talrirex.smarthome.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

public class CustomRecycleView extends RecyclerView {
    private static final String TAG = "CustomRecycleView";

    private Scroller scroller; // 滚动协助类
    /**
     * Holds the scroller's position at the previous frame, not the list's scroll offset.
     */
    private int scrollX = 0; // 上一次的滚动位置
    private int targetPosition;

    private float pendingOffset = 0;

    public CustomRecycleView(Context context) {
        super(context);
        initScroller(context);
    }


    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public CustomRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    /**
     * 初始化
     */
    private void initScroller( Context context )
    {
        scroller = new Scroller( context);
    }


    /**
     * 将选择器居中
     */
    public void centerItem(int position) {
        try {
            int width = getWidth();
            int childCount = getChildCount();
            int first = ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
            int last =  ((LinearLayoutManager)getLayoutManager()).findLastVisibleItemPosition();

            // The position is clamped to the item range, and the item must be on screen so that
            // its child view exists.
            targetPosition = Math.max(0, Math.min(((LinearLayoutManager)getLayoutManager()).getItemCount() - 1, position));

            View view = getChildAt(targetPosition - first);
            View fc = getChildAt(0);
            View lc = getChildAt(childCount - 1);
            int left = view.getLeft();
            int right = view.getRight();
            int itemWidth = view.getWidth();

            // These are the item's edges once centred: width 1000 and item width 200 give 400 and
            // 600. An item with left 700 starts a run from 700 by -300 over 600 ms, and an item
            // already spanning 400 to 600 returns without moving.
            int needScrollFirstMin = width / 2 - itemWidth / 2;
            int needScrollFirstMax = width / 2 + itemWidth / 2;

            if( left > needScrollFirstMin)
            {
                scrollX = left;
                scroller.startScroll(left, 0, needScrollFirstMin - left, 0, 600);
            }
            else if( right < needScrollFirstMax)
            {
                scrollX = right;
                scroller.startScroll(right, 0, needScrollFirstMax -right, 0, 600);
            }
            else
                return;

            postInvalidate();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 按滚动协助类的进度滚动列表
     */
    @Override
    public void computeScroll()
    {
        super.computeScroll();
        if( scroller != null )
        {
            if (scroller.computeScrollOffset()) {
                // The scroller value falls while the item must move left, so the drop since the
                // last frame is scrolled forward: going from 700 to 650 scrolls by 50, shifting
                // the content 50 px left.
                scrollBy(scrollX - scroller.getCurrX(), 0);
                scrollX = scroller.getCurrX();
                postInvalidate();
            }
        }
    }
}
