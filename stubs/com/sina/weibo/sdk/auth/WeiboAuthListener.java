/*
 * Stand-in for the Weibo SDK (sign-in service, not served on Maven Central): only the members the login SDK calls; authorising answers as a user who cancels.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
