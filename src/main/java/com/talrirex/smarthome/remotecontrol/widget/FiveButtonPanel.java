/*
 * Draws a square directional pad with up, down, left, right and centre buttons, all taken from the
 * layers of one LayerDrawable resource, and reports which zone a press lands in. initViews pulls
 * each layer out by id, records it in a fixed paint-order array and sets the resting alphas.
 * onMeasure forces a square size, and onDraw recomputes every layer's bounds from the current
 * width before painting the array in order. A press goes through handleTouch, which lights the
 * matching button by changing layer alphas and notifies the listener; release, cancel or an
 * outside touch restores the resting alphas.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talrirex.smarthome.remotecontrol.R;
import com.talrirex.smarthome.remotecontrol.util.DisplayUtil;

public class FiveButtonPanel extends View {
    /**
     * These three sizes share one unit and are only ever used as ratios to panelSize, so the
     * layout scales to whatever pixel width the view is given.
     */
    private double panelSize = 206;
    private double innerRadius = 95;
    private double buttonRadius = 50;

    private LayerDrawable layers;
    private Drawable arrowUp, arrowUpLight;
    private Drawable arrowDown, arrowDownLight;
    private Drawable arrowRight, arrowRightLight;
    private Drawable arrowLeft, arrowLeftLight;
    private Drawable bgLightUp, bgLightDown, bgLightRight, bgLightLeft;
    private Drawable centralOkLight, centralOkButton, centralOk, bgBackground;
    private Drawable centralOkButtonColor;
    private int marginPx;

    /**
     * Paint-order list filled by findLayer; initViews fills 17 of the 20 slots, and layers found
     * later paint on top of earlier ones.
     */
    private Drawable[] drawables = new Drawable[20];

    public FiveButtonPanel(Context context) {
        super(context);
        initViews();
    }

    public FiveButtonPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FiveButtonPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Resolves one axis: AT_MOST caps preferred at the parent's limit, UNSPECIFIED takes
     * preferred, and EXACTLY or any other mode takes the spec size. For example, AT_MOST 600 with
     * preferred 0 gives 0.
     */
    private int measureSize(int measureSpec, int preferred) {
        //计算默认宽度
        int defaultSize = preferred;
        /**
         * 0 表示多少都能接受
         * AT_MOST(wrap_content) 表示有一个上限 ， specSize 一般是父容器的大小
         * EXACTLY(match_parent or 固定值) 表示大小是确定的
         */
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);

        switch (specMode) {
        case MeasureSpec.AT_MOST:
            defaultSize = Math.min(specSize, preferred);
            break;
        case MeasureSpec.UNSPECIFIED:
            defaultSize = preferred;
            break;
        case MeasureSpec.EXACTLY:
        default:
            defaultSize = specSize;
        }
        return defaultSize;
    }

    /**
     * Puts the layer into the first empty slot of drawables, so the call order in initViews
     * becomes the paint order in onDraw; a null lookup leaves the slot empty for the next call.
     */
    private Drawable findLayer(int id) {
        Drawable drawable = layers.findDrawableByLayerId(id);
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] == null) {
                drawables[i] = drawable;
                break;
            }
        }
        return drawable;
    }

    private void handleTouch(MotionEvent event) {
        // 距离中心的位置，限定圆形有效区
        int zone = DisplayUtil.getTouchZone(event.getX(), event.getY(), getWidth() / 2);
        // Zones 1 to 5 map to up, right, left, down and centre; any other value lights nothing but
        // is still passed to the listener.
        switch (zone){
            case 1:
                highlightUp();
                break;
            case 2:
                highlightRight();
                break;
            case 3:
                highlightLeft();
                break;
            case 4:
                highlightDown();
                break;
            case 5:
                highlightCenter();
                break;
        }

        if(listener!=null){
            listener.onButtonTouched(zone);
        }
    }

    /**
     * Places every layer inside a size-by-size square by scaling the design sizes by size /
     * panelSize. With size 206, padding is (206-95)/4-25 = 2.75, so offset is 2, the arrow side is
     * 50 and start is 78; the up arrow then spans (78,2)-(128,52).
     */
    private void layoutDrawables(int size) {
        bgBackground.setBounds(0, 0, size, size);
        //padding
        double padding = (panelSize - innerRadius) / 4 - buttonRadius / 2;
        int offset = (int) (size * padding / panelSize);
        int radius = (int) (buttonRadius * size / panelSize);
        int start = (size - radius) / 2;
        int end = start + radius;

        arrowUp.setBounds(start, offset, end, offset + radius);
        arrowUpLight.setBounds(start, offset, end, offset + radius);

        arrowLeft.setBounds(offset, start, offset + radius, end);
        arrowLeftLight.setBounds(offset, start, offset + radius, end);

        // Mirrors the offset to the far edge, so down and right sit as far from the bottom and
        // right as up and left sit from the top and left. At size 206 this gives 206-2-50 = 154.
        offset = size - offset - radius;
        arrowDown.setBounds(start, offset, end, offset + radius);
        arrowDownLight.setBounds(start, offset, end, offset + radius);

        arrowRight.setBounds(offset, start, offset + radius, end);
        arrowRightLight.setBounds(offset, start, offset + radius, end);


        // Each light band is half the ring width (panelSize - innerRadius) across. At size 206
        // that is 55, with start 75 and offset 151 for the down and right bands; the up and left
        // bands start at 1 instead of 0.
        radius = (int) ((panelSize - innerRadius) * size / 2 / panelSize);
        offset = size - radius;
        start = (offset) / 2;
        end = start + radius;
        bgLightUp.setBounds(start, 1, end, radius + 1);

        bgLightLeft.setBounds(1, start, radius + 1, end);

        bgLightDown.setBounds(start, offset, end, radius + offset);

        bgLightRight.setBounds(offset, start, radius + offset, end);

        //中心
        int centralOKRadius = (int) (innerRadius * size / panelSize);
        start = (size - centralOKRadius) / 2;
        end = start + centralOKRadius;
        centralOkButtonColor.setBounds(start, start, end, end);

        // The button face is marginPx narrower than the colour layer beneath it, leaving a ring
        // about half of marginPx wide on each side where the colour shows through.
        centralOKRadius = (int)(size * innerRadius / panelSize)-marginPx;
        start = (size - centralOKRadius) / 2;
        end = start + centralOKRadius;
        centralOkButton.setBounds(start, start, end, end);

        centralOkLight.setBounds(start, start , end, end);

        // The OK glyph keeps its intrinsic width and uses it as the height as well, centred on
        // both axes with the same start, which relies on the view being square.
        int width = centralOk.getIntrinsicWidth();
        start = (size - width) / 2;
        end = start+width;
        centralOk.setBounds(start, start , end, end);
    }

    private void initViews() {
        //背景灯
        layers = (LayerDrawable) getResources().getDrawable(R.drawable.five_btn_bg).mutate();
        this.setBackgroundColor(getResources().getColor(R.color.transparent));

        marginPx = getResources().getDimensionPixelSize(R.dimen.marrgin_3dp);

        bgBackground = findLayer(R.id.bg_background);
        bgLightUp = findLayer(R.id.bg_light_up);
        bgLightDown = findLayer(R.id.bg_light_down);
        bgLightLeft = findLayer(R.id.bg_light_left);
        bgLightRight = findLayer(R.id.bg_light_right);

        //箭头
        arrowUp = findLayer(R.id.arrow_up);
        arrowDown = findLayer(R.id.arrow_down);
        arrowLeft = findLayer(R.id.arrow_left);
        arrowRight = findLayer(R.id.arrow_right);

        arrowUpLight = findLayer(R.id.arrow_up_light);
        arrowDownLight = findLayer(R.id.arrow_down_light);
        arrowLeftLight = findLayer(R.id.arrow_left_light);
        arrowRightLight = findLayer(R.id.arrow_right_light);

        //中间控制区
        centralOkButtonColor = findLayer(R.id.central_ok_button_color);
        centralOkButton = findLayer(R.id.central_ok_button);
        centralOkLight = findLayer(R.id.central_ok_light);
        centralOk = findLayer(R.id.central_ok);

        // Sets the resting alphas at once, so the first frame shows plain arrows with every light
        // hidden.
        resetButtons();
    }


    /**
     * Resting state: the plain arrows and the OK glyph are opaque and every light layer is
     * transparent. centralOkButton and centralOkButtonColor keep their alpha, because no method
     * here changes it.
     */
    public void resetButtons() {
        arrowUp.setAlpha(255);
        arrowDown.setAlpha(255);
        arrowLeft.setAlpha(255);
        arrowRight.setAlpha(255);
        arrowUpLight.setAlpha(0);
        arrowDownLight.setAlpha(0);
        arrowLeftLight.setAlpha(0);
        arrowRightLight.setAlpha(0);

        bgLightUp.setAlpha(0);
        bgLightDown.setAlpha(0);
        bgLightLeft.setAlpha(0);
        bgLightRight.setAlpha(0);

        //中间
        centralOk.setAlpha(255);
        centralOkLight.setAlpha(0);

        invalidate();
    }

    /**
     * Swaps the plain arrow for its lit version at half alpha (128) and shows the full background
     * band; the other buttons keep whatever state they already had.
     */
    public void highlightUp() {
        arrowUp.setAlpha(0);
        arrowUpLight.setAlpha(128);//显示高亮
        bgLightUp.setAlpha(255);
        invalidate();
    }

    public void highlightRight() {
        arrowRight.setAlpha(0);
        arrowRightLight.setAlpha(128);
        bgLightRight.setAlpha(255);
        invalidate();
    }

    public void highlightLeft() {
        arrowLeft.setAlpha(0);
        arrowLeftLight.setAlpha(128);
        bgLightLeft.setAlpha(255);
        invalidate();
    }

    public void highlightDown() {
        arrowDown.setAlpha(0);
        arrowDownLight.setAlpha(128);
        bgLightDown.setAlpha(255);
        invalidate();
    }

    /**
     * The centre works the other way round from the arrows: the light layer is shown fully and the
     * glyph is dimmed to half rather than hidden.
     */
    public void highlightCenter() {
        centralOkLight.setAlpha(255);
        centralOk.setAlpha(128);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are recomputed from the width on every frame, so they follow any resize; the
        // height is never read, because onMeasure makes the view square.
        layoutDrawables(getWidth());
        super.onDraw(canvas);

        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                drawables[i].draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferredWidth = getSuggestedMinimumWidth();
        int preferredHeight = getSuggestedMinimumHeight();

        int width = measureSize(widthMeasureSpec, preferredWidth);
        int height = measureSize(heightMeasureSpec, preferredHeight);
        // Both sides take the smaller measured value, so the panel is always square.
        int smallerDimension = Math.min(width, height);
        setMeasuredDimension(smallerDimension, smallerDimension);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN picks a zone. Moves return true without checking again, so sliding onto
        // another button keeps the first highlight until release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:

                Log.d("CentralControlPanel", "panel--action:up");

                resetButtons();
                return false;
            default:
                break;
        }
        return true;
    }

    public void setListener(OnButtonListener listener) {
        this.listener = listener;
    }

    private OnButtonListener listener;
    /**
     * Receives the raw zone code from handleTouch on every press, whether or not that code lit a
     * button.
     */
    public interface OnButtonListener {
        void onButtonTouched(int code);
    }
}
