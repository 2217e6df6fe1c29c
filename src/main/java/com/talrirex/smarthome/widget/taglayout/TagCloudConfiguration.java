/*
 * Reads tag-cloud spacing and line settings from the TagCloudLayout styled attributes once, at
 * construction. Only the two spacings have getters.
 */
package com.talrirex.smarthome.widget.taglayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.talrirex.smarthome.R;

public class TagCloudConfiguration {

    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    private int mMaxLines;
    private boolean mSingleLine;

    public TagCloudConfiguration(Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.TagCloudLayout);
        try {
            // Attributes are read by raw position in R.styleable.TagCloudLayout, so each index
            // must match that array's order. Missing values default to 5 px, 10 px, 3 lines and
            // single line off.
            mHorizontalSpacing = a.getDimensionPixelSize(2, 5);
            mVerticalSpacing = a.getDimensionPixelSize(3, 10);

            mMaxLines = a.getInteger(0, 3);
            mSingleLine = a.getBoolean(1, false);
        } finally {
            // Recycling in finally releases the TypedArray even if a read throws.
            a.recycle();
        }
    }

    public int getHorizontalSpacing() {
        return mHorizontalSpacing;
    }

    public int getVerticalSpacing() {
        return mVerticalSpacing;
    }

}
