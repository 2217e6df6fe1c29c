/*
 * Holds the adapter, column count and item click listener for grid subclasses. It calls the
 * subclass's layoutItems whenever any of these needs redrawing: on setAdapter, on each adapter
 * data change, and on setColumnCount. Every constructor starts the column count at 3.
 */
package com.cymetra.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public abstract class DpkkGridView extends LinearLayout {
    protected BaseAdapter adapter;
    protected int columnCount;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(DpkkGridView view, int position);
    }

    /**
     * Can run before any adapter is set, through setColumnCount, so implementations must handle a
     * null adapter.
     */
    protected abstract void layoutItems();

    public DpkkGridView(Context context) {
        super(context);
        this.columnCount = 3;
    }

    public BaseAdapter getAdapter() {
        return this.adapter;
    }

    public OnItemClickListener getOnItemClickListener() {
        return this.onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Lets inner listener classes pass the grid itself to the item listener.
     */
    protected DpkkGridView getThis() {
        return this;
    }

    public DpkkGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.columnCount = 3;
    }

    public DpkkGridView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        this.columnCount = 3;
    }

    public DpkkGridView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.columnCount = 3;
    }

    /**
     * The adapter must not be null, since an observer is registered on it. Only onChanged triggers
     * a relayout; onInvalidated does nothing beyond the default.
     */
    public void setAdapter(BaseAdapter baseAdapter) {
        this.adapter = baseAdapter;
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                DpkkGridView.this.layoutItems();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });
        layoutItems();
    }

    public void setColumnCount(int columnCount) {
        // AverageGridView divides by this value, so it must be above zero.
        this.columnCount = columnCount;
        layoutItems();
    }
}
