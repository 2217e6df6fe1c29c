/*
 * Stand-in for the WeChat Open SDK under the obfuscated names the login SDK calls (the served wechat-sdk-android has other names): WeChat is reported as not installed and requests are not sent.
 */
package com.tencent.mm.opensdk.e;

/** The WeChat API (IWXAPI): registerApp, isWXAppInstalled, sendReq. */
public interface a_2 {
    boolean a(String appId);

    boolean a();

    boolean a(com.tencent.mm.opensdk.d.a_2.a_3 request);
}
