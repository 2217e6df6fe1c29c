/*
 * Builds rows in which each adapter item keeps its own wrapped width, while weight-1 spacer views
 * before every cell and after the last share a row's free space. layoutItems rebuilds all children
 * from the inherited adapter and columnCount, adds an optional coloured divider between rows, and
 * clamps any item whose declared width exceeds screen width divided by column count.
 * setLineGravity only stores the value, so it takes effect at the next layoutItems call.
 */
package com.cymetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class WarpContentAverageGridView extends DpkkGridView {

    public WarpContentAverageGridView(Context context) {
        super(context);
        initVertical();
    }

    public WarpContentAverageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVertical();
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Uses the default display's full width rather than this view's, so padding or margins
        // around the grid are not subtracted.
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    // 递归遍历
    private int measureWidth(View v) {
        // Reads widths from layout params only, without measuring. A leaf gives its declared
        // width, or 0 for wrap_content or missing params; a wrap_content or param-less group gives
        // its widest child; a group with any other width gives 0.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int count = vg.getChildCount();
            ViewGroup.LayoutParams params = v.getLayoutParams();
            int maxWidth = 0;
            if (params == null || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                for (int i = 0; i < count; i++) {
                    int realWith = measureWidth(vg.getChildAt(i));
                    maxWidth = realWith > maxWidth ? realWith : maxWidth;
                }
            }
            return maxWidth;
        } else {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params == null || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                return 0;
            } else {
                return params.width;
            }
        }
    }

    private void initVertical() {
        this.setOrientation(VERTICAL);
    }

    private class PositionClickListener implements View.OnClickListener {
        int position;

        public PositionClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            Log.e("ss", "PosClick " + position);
            if (position < adapter.getCount()) {
                if (WarpContentAverageGridView.this.getOnItemClickListener() != null) {
                    getOnItemClickListener().onItemClick(WarpContentAverageGridView.this.getThis(), position);
                }
            }
        }
    }

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    /**
     * 0 means rows get no gravity and keep LinearLayout's default.
     */
    private int lineGravity = 0;
    /**
     * A divider is added only when this is above 0, so the default draws none.
     */
    private int dividerHeight;
    private int dividerColor;
    private int dividerMargin;

    @Override
    protected void layoutItems() {
        if (adapter == null) {
            return;
        }
        int totalScreenWidth = getScreenWidth(this.getContext());
        // Caps each cell: on a 1080-pixel screen with 3 columns an item may declare at most 360,
        // so one declaring 400 is set to 360.
        int realMaxWidth = totalScreenWidth / columnCount;
        this.removeAllViews();
        int totalItemCount = adapter.getCount();
        int realRowCount = (totalItemCount % columnCount == 0) ? (totalItemCount / columnCount)
                : (totalItemCount / columnCount + 1);
        for (int i = 0; i < realRowCount; i++) {
            // Dividers go only between rows, never above the first.
            if (i != 0) {
                if (dividerHeight > 0) {
                    View divider = new View(this.getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
                    lp.leftMargin = dividerMargin;
                    lp.rightMargin = dividerMargin;
                    divider.setBackgroundColor(dividerColor);
                    this.addView(divider, lp);
                }
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout itemRoot = new LinearLayout(this.getContext());
            if (lineGravity != 0) {
                itemRoot.setGravity(lineGravity);
            }
            itemRoot.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            itemRoot.setOrientation(HORIZONTAL);
            for (int j = 0; j < columnCount; j++) {
                // 先压上一个空的左边弹性
                View start = new View(this.getContext());
                LinearLayout.LayoutParams startparams = new LinearLayout.LayoutParams(0, 0);
                // With 3 columns a row holds these 3 spacers plus the end one; the 4 share
                // leftover width nearly equally (the end one starts 1 pixel wide), keeping the
                // gaps even.
                startparams.weight = 1;
                itemRoot.addView(start, startparams);
                View view = null;
                LinearLayout.LayoutParams itemRootparams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int realPosition = i * columnCount + j;
                if (realPosition < totalItemCount) {
                    view = adapter.getView(realPosition, null, itemRoot);
                } else {
                    // Fills the last row with invisible copies of the last item so its spacers
                    // line up with full rows; their positions are past getCount, so clicks on them
                    // are ignored.
                    view = adapter.getView(totalItemCount - 1, null, itemRoot);
                    view.setVisibility(View.INVISIBLE);
                }
                view.setOnClickListener(new PositionClickListener(realPosition));
                // The params read here are whatever the view carries before addView gives it
                // itemRootparams.
                if (measureWidth(view) > realMaxWidth) {
                    itemRootparams.width = realMaxWidth;
                }
                itemRoot.addView(view, itemRootparams);
            }
            // 压上最后一个空的弹回占位的弹簧，将左边的弹簧压白
            View end = new View(this.getContext());
            LinearLayout.LayoutParams endParams = new LinearLayout.LayoutParams(1, 1);
            endParams.weight = 1;
            itemRoot.addView(end, endParams);
            this.addView(itemRoot, lp);
        }
    }

    public void setLineGravity(int go) {
        this.lineGravity = go;
    }

}
