/*
 * Draws one line of text centred both ways in its bounds. The text, colour and size come from XML
 * attributes, and the text can be replaced in code.
 */
package com.talrirex.smarthome.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.talrirex.smarthome.R;

public class LabelView extends View {
    private String text = "0";
    private int textColor = 0xff000000;
    /**
     * Pixel size used when the layout gives none.
     */
    private int textSize = 5;
    private Paint textPaint = new Paint();

    public LabelView(Context context) {
        this(context,null);
    }

    public LabelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs,context);
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LabelView);
        // Indices 0, 1 and 2 must match the positions of text, color and size in
        // R.styleable.LabelView. getString takes no default, so a missing text attribute keeps
        // "0" instead of the null it returns.
        String attrText = arr.getString(0);
        if (attrText != null) {
            text = attrText;
        }
        textColor = arr.getColor(1,textColor);
        textSize = arr.getDimensionPixelSize(2,textSize);
        arr.recycle();

        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    public String getmDefaultText() {
        return text;
    }

    /**
     * Stores the text only; it appears on the next draw.
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Centres the glyph box, top to bottom, on the middle line: height 100, top -40 and bottom
        // 10 give 50 - 25 + 40 = 65.
        float baseLineY = height / 2 - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;

        float textWidth = textPaint.measureText(text);
        float startX = width - textWidth;
        // With left alignment, starting at half the spare width centres the text: width 300 and
        // text width 100 start at 100.
        canvas.drawText(text,startX / 2,baseLineY,textPaint);
    }
}
