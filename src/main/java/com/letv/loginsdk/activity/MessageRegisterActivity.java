/*
 * Shows the number that users text to register by SMS, fetched from the server at start, and opens
 * the device's SMS composer addressed to it. initViews binds the views and starts
 * loadMessageChannel, whose success fills messageNumberText. The send button reads that text to
 * build an "smsto:" Uri. It shows the loading overlay while the composer opens, and onResume
 * restores the button when the user returns. The agreement link fetches its URL from the server
 * and opens it in a web view.
 */
package com.letv.loginsdk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenromex.login.network.ApiCallback;
import com.zenromex.login.network.ApiError;
import com.zenromex.login.network.ZenromexNetworkManager;
import com.zenromex.login.network.ResponseFailureState;
import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.AgreementBean;
import com.zenromex.login.network.bean.MessageChannelBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.util.NetworkUtils;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;
import com.letv.loginsdk.R;
import com.letv.loginsdk.activity.webview.WebViewNavigator;
import com.letv.loginsdk.callback.LoginCallbackManager;
import com.letv.loginsdk.util.PhoneUtils;
import com.letv.loginsdk.util.ToastUtils;

/**
 * 短信注册界面
 */
public class MessageRegisterActivity extends Activity implements View.OnClickListener {
    /**
     * 发送短信按钮
     */
    private Button sendSmsButton;
    /**
     * 要发送短信以完成注册的手机号
     */
    private TextView messageNumberText;
    /**
     * 返回按钮
     */

    private ImageView backButton;
    /**
     * 服务协议
     */
    private TextView serviceAgreementText;

    /**
     * Overlay shown in place of the send button's text while the SMS composer opens.
     */
    private RelativeLayout loadingLayout;

    /**
     * 初始化控件
     */
    private void initViews() {
        serviceAgreementText = (TextView) findViewById(R.id.click_service_agreement);
        serviceAgreementText.setPaintFlags(serviceAgreementText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // 点击借助短信呦注册按钮
        sendSmsButton = (Button) findViewById(R.id.find_password_send_soon_btn);
        // 发送到的那个手机号
        messageNumberText = (TextView) findViewById(R.id.find_password_message_number_tv);
        // 返回按钮
        backButton = (ImageView) findViewById(R.id.btn_back);
        // 加载中的布局
        loadingLayout = (RelativeLayout) findViewById(R.id.button_loading_layout);
        serviceAgreementText.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Loaded once per creation. Until it returns, the number text keeps its initial value, so
        // tapping send earlier addresses that value.
        loadMessageChannel();
    }

    /**
     * Uses the same LoginCallbackManager request code as MessageLoginActivity.
     */
    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MessageRegisterActivity.class), LoginCallbackManager.getInstance().getRequestCode());
    }

    /**
     * 远程获取短信注册页面显示的号码
     */
    private void loadMessageChannel() {
        ZenromexNetworkManager.getInstance().getMessageChannel(new ApiCallback<MessageChannelBean>() {
            @Override
            public void onError(ResponseFailureState responseFailureState, ApiError errorInfo) {
                // Only NETWORK_ERROR and NETWORK_NOT_AVAILABLE show a toast; other failure states
                // leave the number unchanged without a message.
                switch (responseFailureState) {
                    case NETWORK_ERROR:
                    case NETWORK_NOT_AVAILABLE:
                        ToastUtils.showToast(MessageRegisterActivity.this, R.string.net_no);
                        break;
                }
            }

            @Override
            public void onSuccess(MessageChannelBean messageChannelBean) {
                // getReg is shown as returned; trimming happens only when the Uri is built.
                messageNumberText.setText(messageChannelBean.getReg());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == serviceAgreementText) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToast(this,R.string.hot_play_error_net_null);
                return;
            }

            LoginApi.getInstance().getServiceAgreementAddress(new NoOpResponseListener<AgreementBean>() {
                @Override
                public void onNetworkResponse(VolleyRequest<AgreementBean> request,
                                              AgreementBean agreementBean,
                                              UrlConfigBean urlConfig,
                                              VolleyResponse.NetworkResponseState networkState) {
                    if (agreementBean != null && agreementBean.getStatus() == 1) {
                        Logger.log("XYZ", "service agreement URL" + agreementBean.getUrl());
                        String url = agreementBean.getUrl();
                        WebViewNavigator.openWebUrl(
                                MessageRegisterActivity.this,
                                url);
                    }
                }
            });


        } else if (v == backButton) {
            finish();
        } else if (v == sendSmsButton) {
            // If no app handles "smsto:", the catch restores the button at once; otherwise
            // onResume restores it when the user comes back.
            sendSmsButton.setText("");
            loadingLayout.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse("smsto:" + messageNumberText.getText().toString().trim());
            Intent in = new Intent(Intent.ACTION_SENDTO, uri);
            try {
                startActivity(in);
            } catch (ActivityNotFoundException e) {
                sendSmsButton.setText(R.string.find_password_send_soom);
                loadingLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_regist_activity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests carrying these tags so neither callback runs for a destroyed screen.
        ZenromexNetworkManager.getInstance().cancelRequest("getMessageChannel");

        ZenromexNetworkManager.getInstance().cancelRequest("serviceAgreementAddress");
        PhoneUtils.clearInputMethodViews(MessageRegisterActivity.this);
    }

    @Override
    protected void onResume() {
        // Runs after onCreate too, and on every return from the SMS app, resetting the button from
        // its loading state.
        super.onResume();
        sendSmsButton.setText(R.string.find_password_send_soom);
        loadingLayout.setVisibility(View.GONE);
    }

}
