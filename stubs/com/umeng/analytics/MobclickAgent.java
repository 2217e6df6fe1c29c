/*
 * Stand-in for Umeng analytics' MobclickAgent under the obfuscated names the app calls (an analytics
 * service, not served with these names): a(uid) is onProfileSignIn, a() is onProfileSignOff. Nothing
 * is reported; the signed-in profile is only kept so the pair stays consistent.
 */
package com.umeng.analytics;

public class MobclickAgent {

    private static volatile String profile;

    /** onProfileSignIn */
    public static void a(String uid) {
        profile = uid;
    }

    /** onProfileSignOff */
    public static void a() {
        profile = null;
    }
}
