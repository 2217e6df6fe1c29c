/*
 * Stand-in for the WeChat Open SDK under the obfuscated names the login SDK calls (the served wechat-sdk-android has other names): WeChat is reported as not installed and requests are not sent.
 */
package com.tencent.mm.opensdk.e;

import android.content.Context;

/** WXAPIFactory.createWXAPI: WeChat is not installed here. */
public class c {
    public static a_2 a(Context context, String appId, boolean checkSignature) {
        return new a_2() {
            @Override
            public boolean a(String id) {
                return false;
            }

            @Override
            public boolean a() {
                return false;
            }

            @Override
            public boolean a(com.tencent.mm.opensdk.d.a_2.a_3 request) {
                return false;
            }
        };
    }
}
