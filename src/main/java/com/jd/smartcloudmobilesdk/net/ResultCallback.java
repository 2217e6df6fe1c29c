package com.jd.smartcloudmobilesdk.net;

import com.jd.smartcloudmobilesdk.utils.CommonUtil;

import org.json.JSONObject;

/**
 * Hands only the "result" of a successful cloud answer (status 0) to the delegate; any other
 * answer goes to its onFailure as received.
 */
public class ResultCallback extends ResponseCallback {
    public final ResponseCallback delegate;

    public ResultCallback(ResponseCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    @Override
    public void onFinish() {
        delegate.onFinish();
    }

    @Override
    public void onSuccess(String result) {
        if (CommonUtil.isSuccess(result)) {
            String value = "";
            try {
                value = new JSONObject(result).optString("result");
            } catch (Exception e) {
                e.printStackTrace();
            }
            delegate.onSuccess(value);
        } else {
            delegate.onFailure(result);
        }
    }

    @Override
    public void onFailure(String result) {
        delegate.onFailure(result);
    }
}
