/*
 * Lays out the adapter's items as a vertical stack of horizontal rows, with zero sizes and weight
 * 1 giving every cell equal width and every row equal height. layoutItems rebuilds all children
 * from the inherited adapter and columnCount, and setColumnCount calls it at once.
 */
package com.cymetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 分成大小一致的格子个数，可能有多余的空间．
 */
public class SplitGridView extends DpkkGridView {

    public SplitGridView(Context context) {
        super(context);
        initVertical();
    }

    public SplitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVertical();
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
            // Padding cells carry positions at or past getCount, so this check turns their clicks
            // into no-ops.
            if (position < adapter.getCount()) {
                if (SplitGridView.this.getOnItemClickListener() != null) {
                    getOnItemClickListener().onItemClick(SplitGridView.this.getThis(), position);
                }
            }
        }
    }

    @Override
    protected void layoutItems() {
        if (adapter == null) {
            return;
        }
        this.removeAllViews();
        int totalItemCount = adapter.getCount();
        // Rounds up: 7 items in 3 columns leave 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, the last holding
        // positions 6, 7 and 8.
        int realRowCount = (totalItemCount % columnCount == 0) ? (totalItemCount / columnCount)
                : (totalItemCount / columnCount + 1);
        for (int i = 0; i < realRowCount; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1;
            lp.gravity = Gravity.CENTER;
            LinearLayout itemRoot = new LinearLayout(this.getContext());
            itemRoot.setOrientation(HORIZONTAL);
            for (int j = 0; j < columnCount; j++) {
                View view = null;
                LinearLayout.LayoutParams itemRootparams = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT);
                itemRootparams.weight = 1;
                int realPosition = i * columnCount + j;
                if (realPosition < totalItemCount) {
                    view = adapter.getView(realPosition, null, itemRoot);
                } else {
                    // Fills the last row with invisible copies of the last item so its cells stay
                    // as wide as in full rows; INVISIBLE still takes space, unlike GONE.
                    view = adapter.getView(totalItemCount - 1, null, itemRoot);
                    view.setVisibility(View.INVISIBLE);
                }
                view.setOnClickListener(new PositionClickListener(realPosition));
                itemRoot.addView(view, itemRootparams);
            }
            this.addView(itemRoot, lp);
        }
    }

    @Override
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        layoutItems();
    }
}
