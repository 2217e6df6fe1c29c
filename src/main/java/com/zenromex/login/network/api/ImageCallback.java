/*
 * Captcha image callback: onImage is abstract; onStart is an optional no-op hook.
 */
package com.zenromex.login.network.api;

import android.graphics.Bitmap;

/**
 * 图片验证码的回调: onImage带图片与对应的captchaId, 取不到图片时onStart
 */
public abstract class ImageCallback {

    public void onStart() {
    }

    public abstract void onImage(Bitmap image, String cookie);
}
