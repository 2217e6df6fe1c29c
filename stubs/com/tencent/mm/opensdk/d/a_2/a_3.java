/*
 * Stand-in for the WeChat Open SDK under the obfuscated names the login SDK calls (the served wechat-sdk-android has other names): WeChat is reported as not installed and requests are not sent.
 */
package com.tencent.mm.opensdk.d.a_2;

/** SendAuth.Req: c is the scope, d the state. */
public class a_3 {
    public String c;
    public String d;
}
