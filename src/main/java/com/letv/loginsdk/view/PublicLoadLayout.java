/*
 * A FrameLayout page root with a loading overlay. create inflates the page layout into it and then
 * adds the overlay last, at full size, so the overlay draws over the content. Only create attaches
 * the overlay; a layout made with a constructor alone never displays it. show sets the overlay's
 * blocking mode and text and brings it to the front; hide and isShowing work on its visibility.
 */
package com.letv.loginsdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面根布局: 页面内容之上叠一层加载中的遮罩
 */
public class PublicLoadLayout extends FrameLayout {

    /**
     * The overlay holds a spinner over a text line. It starts GONE and starts out blocking.
     */
    private final LinearLayout loadingView;
    private final TextView loadingText;

    public PublicLoadLayout(Context context) {
        this(context, null);
    }

    public PublicLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        // A clickable overlay consumes touches, so the content under it receives none.
        loadingView.setClickable(true);
        loadingView.addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setTextColor(Color.WHITE);
        loadingView.addView(loadingText);
        loadingView.setVisibility(View.GONE);
    }

    /** 用页面布局创建 */
    public static PublicLoadLayout create(Activity activity, int layoutId) {
        PublicLoadLayout layout = new PublicLoadLayout(activity);
        LayoutInflater.from(activity).inflate(layoutId, layout, true);
        // Adding the overlay after the inflated content makes it the last child, which FrameLayout
        // draws on top.
        layout.addView(layout.loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * 显示加载中
     *
     * @param blocking 是否遮住页面(不可点击)
     * @param text     提示文字
     */
    public void show(boolean blocking, String text) {
        // A non-blocking overlay is not clickable, so touches reach the page. Its background is
        // transparent, so only the spinner and text show.
        loadingView.setClickable(blocking);
        loadingView.setBackgroundColor(blocking ? Color.argb(0x66, 0, 0, 0) : Color.TRANSPARENT);
        loadingText.setText(text);
        loadingView.setVisibility(View.VISIBLE);
        // bringToFront moves the overlay back on top in case views were added after create.
        loadingView.bringToFront();
    }

    public void hide() {
        loadingView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return loadingView.getVisibility() == View.VISIBLE;
    }
}
