/*
 * Title bar that finds its back and refresh icons once inflation is done and sends their taps to
 * one TitleBarListener, while the host sets the heading text through setTitle. The listener must
 * be set before any icon is tapped, because onClick calls it directly.
 */
package com.letv.loginsdk.activity.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.loginsdk.R;
import com.letv.loginsdk.callback.TitleBarListener;

/** 顶部标题栏 */
public class LoginSdkTitleView extends RelativeLayout implements
		View.OnClickListener {
	private TitleBarListener clickListener; // 按钮点击接口

	public LoginSdkTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child views only exist after inflation has finished, so the lookups and click wiring
		// happen here and not in the constructor.
		bindViews();
	}

	private ImageView backIcon; // 返回图片
	private ImageView refreshIcon; // 刷新图片
	private TextView titleLabel; // 标题

	/**
	 * 得到控件实例
	 */
	private void bindViews() {
		backIcon = (ImageView) findViewById(R.id.sdk_title_back_iv);
		refreshIcon = (ImageView) findViewById(R.id.sdk_refresh_iv);
		titleLabel = (TextView) findViewById(R.id.sdk_title_tv);
		backIcon.setOnClickListener(this);
		refreshIcon.setOnClickListener(this);
	}

	/**
	 * 设置监听接口
	 * 
	 */
	public void setClickListener(TitleBarListener listener) {
		this.clickListener = listener;
	}

	/**
	 * 设置标题栏的标题文字
	 */
	public void setTitle(String title) {
		this.titleLabel.setText(title);
	}


	@Override
	public void onClick(View v) {
		// The tapped view is matched by identity against the icons stored in bindViews.
		if (v == this.backIcon) {
			clickListener.onBackClick();
		} else if (v == this.refreshIcon) {
			this.clickListener.onRefreshClick();
		}
	}
}
