/*
 * Result callback: success and failure must be implemented, while start and finish hooks are
 * optional no-ops.
 */
package com.jd.smartcloudmobilesdk.net;

public abstract class ResponseCallback {

    public abstract void onFailure(final String result);

    public abstract void onSuccess(final String result);

    public void onStart() {
    }

    public void onFinish() {
    }

}
