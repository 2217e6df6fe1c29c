/*
 * Lays an adapter's items out as a vertically scrolling grid of rows, with equal gaps between the
 * cells of each row. The constructor builds a ScrollView that holds an inner vertical container.
 * The base class runs layoutItems whenever the adapter, its data or the column count changes, and
 * layoutItems clears that container and rebuilds every row from fresh adapter views. Each cell's
 * width is capped at the display width divided by the column count. Clicks go through a per-cell
 * listener to the base class's item listener.
 */
package com.cymetra.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talrirex.smarthome.common.utils.LogUtil;

public class AverageGridView extends DpkkGridView {
    private LinearLayout container;

    /**
     * Reports a click for one fixed grid slot. Padded slots carry positions at or past the adapter
     * count, so the bounds check in onClick drops them and invisible cells never report an item
     * click.
     */
    private class PositionClickListener implements View.OnClickListener {
        int position;

        public PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (this.position < AverageGridView.this.adapter.getCount() && AverageGridView.this.getOnItemClickListener() != null) {
                AverageGridView.this.getOnItemClickListener().onItemClick(AverageGridView.this.getThis(), this.position);
            }
        }
    }

    public AverageGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupLayout();
    }

    /**
     * Returns the display width from Display.getWidth; the getSize value is only logged next to
     * it.
     */
    private int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int sizeWidth = point.x;
        int width = windowManager.getDefaultDisplay().getWidth();
        LogUtil.debug("AcmeGrid", "width is " + sizeWidth + " temp width is " + width);
        return width;
    }

    // Widest fixed child width inside a wrap-content group, or the view's own fixed width.
    private int measureMaxChildWidth(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int maxChildWidth = 0;
            if (layoutParams == null || layoutParams.width == -2) {
                int i = 0;
                while (i < childCount) {
                    int measureMaxChildWidth = measureMaxChildWidth(group.getChildAt(i));
                    if (measureMaxChildWidth > maxChildWidth) {
                        maxChildWidth = measureMaxChildWidth;
                    }
                    i++;
                }
            }
            return maxChildWidth;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null || layoutParams.width == -2) {
            return 0;
        }
        return layoutParams.width;
    }

    /**
     * Must run before any layoutItems call, since rows are added to container; the constructor
     * calls it right after super.
     */
    private void setupLayout() {
        setOrientation(1);
        ScrollView scrollView = new ScrollView(getContext());
        this.container = new LinearLayout(getContext());
        this.container.setOrientation(1);
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(-1, -1);
        scrollView.addView(this.container, scrollParams);
        addView(scrollView, new LinearLayout.LayoutParams(-1, -1));
    }

    @Override
    protected void layoutItems() {
        if (this.adapter != null) {
            // Per-cell width cap: with a 1080-pixel display and 3 columns, no oversized cell is
            // laid out wider than 360.
            int screenWidth = getScreenWidth(getContext()) / this.columnCount;
            this.container.removeAllViews();
            int count = this.adapter.getCount();
            // Ceiling division: 7 items in 3 columns gives 7 / 3 + 1 = 3 rows, and an empty
            // adapter gives 0 rows, so nothing is built.
            int rowCount = count % this.columnCount == 0 ? count / this.columnCount : (count / this.columnCount) + 1;
            for (int row = 0; row < rowCount; row++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(0);
                for (int column = 0; column < this.columnCount; column++) {
                    // Each cell is preceded by a zero-size spacer of weight 1, and one more spacer
                    // closes the row, so columnCount + 1 spacers share the leftover width equally.
                    View view = new View(getContext());
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, 0);
                    layoutParams2.weight = 1.0f;
                    linearLayout.addView(view, layoutParams2);
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
                    int position = (this.columnCount * row) + column;
                    if (position < count) {
                        view = this.adapter.getView(position, null, linearLayout);
                    } else {
                        // pad the last row with an invisible copy of the last item
                        view = this.adapter.getView(count - 1, null, linearLayout);
                        // With 7 items and 3 columns, positions 7 and 8 reuse item 6 made
                        // invisible, so the last row keeps the same spacing as full rows while
                        // showing nothing.
                        view.setVisibility(View.INVISIBLE);
                    }
                    view.setOnClickListener(new PositionClickListener(position));
                    int measureMaxChildWidth = measureMaxChildWidth(view);
                    Log.e("ss", " vgChildMaxWidth " + measureMaxChildWidth);
                    // Only a measured fixed width above the cap shrinks the cell; otherwise it
                    // wraps its content.
                    if (measureMaxChildWidth > screenWidth) {
                        layoutParams3.width = screenWidth;
                    }
                    linearLayout.addView(view, layoutParams3);
                }
                View view2 = new View(getContext());
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(1, 1);
                layoutParams4.weight = 1.0f;
                linearLayout.addView(view2, layoutParams4);
                this.container.addView(linearLayout, layoutParams);
            }
        }
    }
}
