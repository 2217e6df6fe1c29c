/*
 * Draws a horizontal track with one thumb, or two thumbs marking a range, between min and max
 * labels, and maps thumb positions to whole values. progress1 and progress2, on a 0 to maxProgress
 * scale, are the stored state. onDraw turns them into pixel positions between leftBound and width
 * minus rightBound, and derives currentNum1 and currentNum2 from minNum and maxNum. Dragging runs
 * the other way: onTouchEvent moves a pixel position, fixLocation clamps it, and
 * updateLeftProgress or updateRightProgress converts it back into progress and tells the listener.
 * setMinNum and setMaxNum also size the side margins from their label widths.
 */
package com.talrirex.smarthome.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talrirex.smarthome.R;
import com.talrirex.smarthome.common.utils.LogUtil;

public class HorizontalSeekBar extends View {

    public static int MODE_SINGLE = 0; //单游标模式
    public static int MODE_RANGE = 1; //区间模式

    private String TAG = HorizontalSeekBar.class.getSimpleName();

    private Context context;
    private Paint trackPaint, textPaint, blurPaint, labelPaint;
    private int selectColor = 0xff40a6ff;
    private int unSelectColor = 0xffeeeeef; //未选择部分的进度条颜色
    private int thumbSize;
    private Bitmap thumbBitmap;
    private int maxProgress = 100;
    /**
     * -1 marks a position not yet placed; onSizeChanged then centres it, and onDraw recomputes
     * both positions from progress on every draw.
     */
    private float locationX1 = -1, locationX2 = -1; //分别是起始和结束坐标
    private float startCenterY, endCenterY;
    private RectF thumbRect;
    private RectF tipsRect;
    private float touchDownX, touchDownY;

    /**
     * Whether the current gesture began on a thumb; moves and the release are ignored otherwise.
     */
    private boolean touchOnThumb;
    private int activeThumb = 1; //指示当前活动的游标：1表示左边，2表示右边
    private int innerProgressWidth; //进度宽度px
    /**
     * Progress on a 0 to maxProgress scale; 50 out of the default 100 starts both thumbs at the
     * middle of the track.
     */
    private float progress1 = 50, progress2 = 50;
    private int innerProgressWidthDp = 2; //进度宽度dp

    private String minText;
    private String maxText;
    private int minNum, maxNum; //滑动范围 最小值，最大值
    private int currentNum1, currentNum2; //当前值
    /**
     * Pixel margins: the track runs from leftBound to width minus rightBound, leaving room for the
     * labels. textPadding starts in dp and is turned into pixels in init.
     */
    private int textPadding = 15, leftBound = 60, rightBound = 60;
    private int width, height;
    private int mode;
    private OnSlideChangeListener onSlideChangeListener;

    protected Bitmap tipsBackground;
    private int tipsWidth, tipsHeight;
    private String unit;

    public HorizontalSeekBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.context = context;

        trackPaint = new Paint();
        textPadding = dp2px(context, textPadding);
        // minText and maxText are still null here, so measureTextWidth returns 0 before it would
        // touch the not-yet-created textPaint, and both bounds are only padding plus 5 dp until
        // setMinNum or setMaxNum run.
        leftBound = textPadding + dp2px(context, 5) + measureTextWidth(minText);
        rightBound = textPadding + dp2px(context, 5) + measureTextWidth(maxText);
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#cc35343D"));
        textPaint.setTextSize(dp2px(context, 19));
        textPaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setColor(Color.parseColor("#666666"));
        labelPaint.setTextSize(dp2px(context, 15));
        labelPaint.setAntiAlias(true);

        blurPaint = new Paint();
        blurPaint.setColor(Color.RED);
        blurPaint.setAntiAlias(true);
        blurPaint.setStyle(Paint.Style.FILL);
        blurPaint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.OUTER));

        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_slide);
        if (mode == MODE_RANGE) {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_slide);
        }
        // The thumb is drawn in a square as wide as the bitmap, and touch areas use that same
        // size.
        thumbSize = thumbBitmap.getWidth();
        thumbRect = new RectF(0, 0, thumbSize, thumbSize);

        innerProgressWidth = dp2px(context, innerProgressWidthDp);

        tipsBackground = BitmapFactory.decodeResource(getResources(), R.mipmap.img_tips_bg);
        tipsHeight = dp2px(context, 40);
        tipsWidth = dp2px(context, 60);
        tipsRect = new RectF(0, 0, tipsWidth, tipsHeight);
    }

    /**
     * Rounds to the nearest pixel: density 2.75 and 2 dp give 5.5 + 0.5, which casts to 6.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = getMeasuredHeight();
        width = getMeasuredWidth();

        // A thumb is centred only while it still carries the -1 marker, so later size changes keep
        // existing positions.
        if (locationX1 == -1) {
            locationX1 = width / 2;
            startCenterY = height / 2;
        }
        if (locationX2 == -1) {
            locationX2 = width / 2;
            endCenterY = height / 2;
        }
    }

    /* 绘制最小值和最大值文字 */
    private void drawTips(Canvas canvas) {
        Log.d(TAG, "drawTips" + minText + "---" + maxText);
        //画最小值
        if (!TextUtils.isEmpty(minText)) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(minText, 0, minText.length(), bounds);
            // The baseline sits half the text height below the centre line, so the label is
            // vertically centred on the track; the max label below is right-aligned textPadding in
            // from the right edge.
            canvas.drawText(minText, textPadding, height / 2 + bounds.height() / 2, textPaint);
        }
        //画最大值
        if (!TextUtils.isEmpty(maxText)) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(maxText, 0, maxText.length(), bounds);
            canvas.drawText(maxText, width - textPadding - bounds.width(), height / 2 + bounds.height() / 2, textPaint);
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public float getProgress1() {
        return progress1;
    }

    public float getProgress2() {
        return progress2;
    }

    public int getmMode() {
        return mode;
    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Maps progress to pixels across the track: width 600, bounds 60 and 60, maxProgress 100
        // and progress 50 give 50 × 480 / 100 + 60 = 300.
        locationX1 = progress1 * (width - leftBound - rightBound) / maxProgress + leftBound;
        // The value is scaled over maxProgress: min 16, max 30, maxProgress 100, progress 50 gives 23.
        currentNum1 = Math.round(minNum + (maxNum - minNum) * progress1 / maxProgress);
        LogUtil.debug(TAG, "onDraw():" + locationX1 + "----progress1:" + progress1);

        locationX2 = progress2 * (width - leftBound - rightBound) / maxProgress + leftBound;
        currentNum2 = Math.round(minNum + (maxNum - minNum) * progress2 / maxProgress);

        /* 绘制进度条 */
        RectF r = null;
        // In single mode the span from leftBound to thumb 1 is coloured as selected. In range mode
        // only the span between the two thumbs is selected and the outer parts are not. The track
        // is innerProgressWidth thick, centred on the view's middle, with 2 dp corners.
        if (mode == MODE_SINGLE) {
            /**
             * 绘制已选择部分
             */
            trackPaint.setColor(selectColor);
            r = new RectF(leftBound, height / 2 - innerProgressWidth / 2, locationX1, height / 2 + innerProgressWidth / 2);
            canvas.drawRoundRect(r, dp2px(context, 2), dp2px(context, 2), trackPaint);

            /**
             * 绘制未选择部分
             */
            trackPaint.setColor(unSelectColor);
            r = new RectF(locationX1, height / 2 - innerProgressWidth / 2, width - rightBound, height / 2 + innerProgressWidth / 2);
            canvas.drawRoundRect(r, dp2px(context, 2), dp2px(context, 2), trackPaint);
        } else {
            /**
             * 绘制左侧未选择部分
             */
            trackPaint.setColor(unSelectColor);
            r = new RectF(leftBound, height / 2 - innerProgressWidth / 2, locationX1, height / 2 + innerProgressWidth / 2);
            canvas.drawRoundRect(r, dp2px(context, 2), dp2px(context, 2), trackPaint);

            trackPaint.setColor(selectColor);
            r = new RectF(locationX1, height / 2 - innerProgressWidth / 2, locationX2, height / 2 + innerProgressWidth / 2);
            canvas.drawRoundRect(r, dp2px(context, 2), dp2px(context, 2), trackPaint);

            /**
             * 绘制右侧未选择部分
             */
            trackPaint.setColor(unSelectColor);
            r = new RectF(locationX2, height / 2 - innerProgressWidth / 2, width - rightBound, height / 2 + innerProgressWidth / 2);
            canvas.drawRoundRect(r, dp2px(context, 2), dp2px(context, 2), trackPaint);
        }


        /**
         * 绘制游标
         */
        float kLeftThumb1;
        float kLeftThumb2;

        if (mode == MODE_RANGE) {
            //区间模式：当前活动的游标最后绘制，显示在上层
            kLeftThumb1 = locationX2;
            kLeftThumb2 = locationX1;
            if (activeThumb == 2) {
                kLeftThumb1 = locationX1;
                kLeftThumb2 = locationX2;
            }
            canvas.save();
            // Shifts the canvas so the bitmap's square is centred on the thumb position and on the
            // track's centre line; save and restore undo the shift before the next thumb.
            canvas.translate(kLeftThumb1 - thumbRect.width() / 2, height / 2 - thumbRect.height() / 2);
            canvas.drawBitmap(thumbBitmap, null, thumbRect, new Paint());
            canvas.restore();

            canvas.save();
            canvas.translate(kLeftThumb2 - thumbRect.width() / 2, height / 2 - thumbRect.height() / 2);
            canvas.drawBitmap(thumbBitmap, null, thumbRect, new Paint());
            canvas.restore();
        } else {
            canvas.save();
            canvas.translate(locationX1 - thumbRect.width() / 2, height / 2 - thumbRect.height() / 2);
            canvas.drawBitmap(thumbBitmap, null, thumbRect, new Paint());
            canvas.restore();
        }

        // Labels are drawn last so they sit above the track.
        drawTips(canvas);
        super.onDraw(canvas);
    }

    /**
     * Each callback gets the whole value derived from progress, not a pixel position or progress.
     * Start fires on press, Stop on release, and Change on each move step.
     */
    public interface OnSlideChangeListener {

        //游标1改变
        void onThumb1Change(HorizontalSeekBar seekBar, int currentNum1);

        //游标1开始选择
        void onThumb1Start(HorizontalSeekBar seekBar, int currentNum1);

        //游标1停止选择
        void onThumb1Stop(HorizontalSeekBar seekBar, int currentNum1);

        //游标2开始选择
        void onThumb2Start(HorizontalSeekBar seekBar, int currentNum2);

        //游标2停止选择
        void onThumb2Stop(HorizontalSeekBar seekBar, int currentNum2);

        //游标2改变
        void onThumb2Change(HorizontalSeekBar seekBar, int currentNum2);
    }

    /**
     * 测量文本宽度
     */
    private int measureTextWidth(String text) {
        // Null or empty text measures 0, so a margin built from it falls back to padding alone.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Returns true for every event so the view keeps receiving the whole gesture, even after a
     * press that missed both thumbs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOnThumb = isTouchOnThumb(event);
                Log.d(TAG, "MotionEvent.ACTION_DOWN" + touchOnThumb);
                if (touchOnThumb) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();

                    // checkTouchedThumb also sets activeThumb, and it is called a second time only
                    // when the first result was not 1; the listener hears the start of whichever
                    // thumb was hit.
                    if (checkTouchedThumb(event) == 1) {
                        if (onSlideChangeListener != null)
                            onSlideChangeListener.onThumb1Start(this, currentNum1);
                    } else if (checkTouchedThumb(event) == 2) {
                        if (onSlideChangeListener != null)
                            onSlideChangeListener.onThumb2Start(this, currentNum2);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchOnThumb) {
                    float touchMoveX = event.getX();
                    float touchMoveY = event.getY();

                    // When both thumbs sit at the same spot in range mode, a mostly horizontal
                    // drag picks the thumb by direction: right moves thumb 2 and left moves thumb
                    // 1, so stacked thumbs can be pulled apart either way.
                    if (mode == MODE_RANGE && Math.abs(touchMoveX - touchDownX) >= Math.abs(touchMoveY - touchDownY) && locationX1 == locationX2) {
                        if (touchMoveX > touchDownX) {
                            activeThumb = 2;
                        } else {
                            activeThumb = 1;
                        }
                    }

                    // The thumb takes the finger's x directly rather than a delta, so it jumps
                    // under the finger; fixLocation clamps it before progress is recomputed.
                    if (activeThumb == 1) {
                        locationX1 = event.getX();
                        fixLocation();
                        updateLeftProgress();
                    } else if (activeThumb == 2) {
                        locationX2 = event.getX();
                        fixLocation();
                        updateRightProgress();
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (touchOnThumb) {
                    // Stop goes to the thumb that is active at release, which a move may have
                    // switched.
                    if (activeThumb == 1) {
                        if (onSlideChangeListener != null)
                            onSlideChangeListener.onThumb1Stop(this, currentNum1);
                    } else if (activeThumb == 2) {
                        if (onSlideChangeListener != null)
                            onSlideChangeListener.onThumb2Stop(this, currentNum2);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 是否接触到游标
     */
    private boolean isTouchOnThumb(MotionEvent event) {
        return (event.getX() >= locationX1 - thumbSize / 2 && event.getX() <= locationX1 + thumbSize / 2 && event.getY() >= height / 2 - thumbSize / 2 && event.getY() <= height / 2 + thumbSize / 2)
                || (mode == MODE_RANGE && event.getX() >= locationX2 - thumbSize / 2 && event.getX() <= locationX2 + thumbSize / 2 && event.getY() >= height / 2 - thumbSize / 2 && event.getY() <= height / 2 + thumbSize / 2);
    }

    /**
     * 确定接触时的游标
     */
    private int checkTouchedThumb(MotionEvent event) {
        // Tests the active thumb first, so where the two squares overlap the thumb last dragged
        // wins. The result is stored in activeThumb; it is 0 when neither square is hit, and with
        // 0 the move branch moves nothing.
        if (activeThumb == 1) {
            if (event.getX() >= locationX1 - thumbSize / 2 && event.getX() <= locationX1 + thumbSize / 2 && event.getY() >= height / 2 - thumbSize / 2 && event.getY() <= height / 2 + thumbSize / 2) {
                return activeThumb = 1;
            } else if (event.getX() >= locationX2 - thumbSize / 2 && event.getX() <= locationX2 + thumbSize / 2 && event.getY() >= height / 2 - thumbSize / 2 && event.getY() <= height / 2 + thumbSize / 2) {
                return activeThumb = 2;
            }
        } else {
            if (event.getX() >= locationX2 - thumbSize / 2 && event.getX() <= locationX2 + thumbSize / 2 && event.getY() >= height / 2 - thumbSize / 2 && event.getY() <= height / 2 + thumbSize / 2) {
                return activeThumb = 2;
            } else if (event.getX() >= locationX1 - thumbSize / 2 && event.getX() <= locationX1 + thumbSize / 2 && event.getY() >= height / 2 - thumbSize / 2 && event.getY() <= height / 2 + thumbSize / 2) {
                return activeThumb = 1;
            }
        }
        return activeThumb = 0;
    }

    /**
     * 左侧游标被拖动
     */
    private void updateLeftProgress() {
        LogUtil.debug(TAG, "locationX1:" + locationX1);
        // Inverse of the mapping in onDraw: with width 600, bounds 60 and 60 and maxProgress 100,
        // locationX1 180 gives 120 / 480 × 100 = 25, and with minNum 16 and maxNum 30 the value is
        // round(19.5) = 20.
        progress1 = (locationX1 - leftBound) / (width - leftBound - rightBound) * maxProgress;
        currentNum1 = Math.round(minNum + (maxNum - minNum) * progress1 / maxProgress);

        LogUtil.debug(TAG, "locationX1:" + (locationX1 - leftBound) + "progress1:" + progress1 + "---mCurrentNum1:" + currentNum1);
        if (onSlideChangeListener != null) {
            onSlideChangeListener.onThumb1Change(this, currentNum1);
        }
    }

    /**
     * 右侧游标被拖动
     */
    private void updateRightProgress() {
        // Uses the same mapping as updateLeftProgress, also measured from leftBound, because both
        // thumbs share one track.
        progress2 = (locationX2 - leftBound) / (width - leftBound - rightBound) * maxProgress;
        currentNum2 = Math.round(minNum + (maxNum - minNum) * progress2 / maxProgress);

        LogUtil.debug(TAG, "progress2:" + progress2 + "---mCurrentNum2:" + currentNum2);
        if (onSlideChangeListener != null) {
            onSlideChangeListener.onThumb2Change(this, currentNum2);
        }
    }

    /**
     * 固定游标位置
     */
    private void fixLocation() {

        // Keeps thumb 1 on the track, between leftBound and width minus rightBound.
        if (locationX1 <= leftBound) {
            locationX1 = leftBound;
        } else if (locationX1 >= width - rightBound) {
            locationX1 = width - rightBound;
        }

        LogUtil.debug(TAG, "fixLocationX() locationX1:" + locationX1 + "---locationX2:" + locationX2);
        if (mode == MODE_RANGE) {
            if (locationX2 <= leftBound) {
                locationX2 = leftBound;
            } else if (locationX2 >= width - rightBound) {
                locationX2 = width - rightBound;
            }

            // Thumbs may meet but not cross: the dragged one stops at the other's position, so
            // dragging thumb 1 to 400 with thumb 2 at 350 leaves both at 350.
            if (activeThumb == 1 && locationX1 >= locationX2) {
                locationX1 = locationX2;
            }

            if (activeThumb == 2 && locationX2 <= locationX1) {
                locationX2 = locationX1;
            }
        }
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        maxText = "" + maxNum;
        // The margin also includes half the thumb width so a thumb at the end of the track clears
        // the label; the text is measured with textPaint's 19 dp size.
        rightBound = textPadding + dp2px(context, 5) + measureTextWidth(maxText) + thumbSize / 2;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        // Only rescales later conversions; values and positions follow on the next draw or drag.
        this.maxProgress = maxProgress;
    }

    public void setMinNum(int minNum) {
        this.minNum = minNum;
        minText = "" + minNum;
        leftBound = textPadding + dp2px(context, 5) + measureTextWidth(minText) + thumbSize / 2;
        invalidate();
    }

    public void setOnSlideChangeListener(OnSlideChangeListener onSlideChangeListener) {
        this.onSlideChangeListener = onSlideChangeListener;
    }

    /**
     * Progress is stored as given, without clamping, and the thumb position follows on the next
     * draw; the value is recomputed now with the same formula onDraw uses.
     */
    public void setProgress1(float progress1) {
        if (height == 0) {
            height = getMeasuredHeight();
        }
        this.progress1 = progress1;
        currentNum1 = Math.round(minNum + (maxNum - minNum) * progress1 / maxProgress);
        invalidate();
    }

    public void setProgress2(float progress2) {
        if (height == 0) {
            height = getMeasuredHeight();
        }
        this.progress2 = progress2;
        currentNum2 = Math.round(minNum + (maxNum - minNum) * progress2 / maxProgress);
        invalidate();
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public void setUnSelectColor(int unSelectColor) {
        this.unSelectColor = unSelectColor;
    }

    /**
     * 设置进度宽度 - dp
     */
    public void setmInnerProgressWidth(int width) {
        // Takes dp and converts it now; the new thickness shows on the next draw.
        this.innerProgressWidthDp = width;
        innerProgressWidth = dp2px(context, innerProgressWidthDp);
    }

    /**
     * 设置进度宽度 - 像素
     */
    public void setmInnerProgressWidthPx(int width) {
        innerProgressWidth = width;
    }

    /**
     * MODE_RANGE enables the second thumb in drawing, hit tests and clamping.
     */
    public void setmMode(int mode) {
        this.mode = mode;
    }

    public void setmUnit(String unit) {
        this.unit = unit;
        invalidate();
    }
}
