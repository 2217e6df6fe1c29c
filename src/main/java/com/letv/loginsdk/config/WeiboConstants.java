package com.letv.loginsdk.config;

/**
 * 新浪 微博常量
 */
public class WeiboConstants {

    /**
     * Package name of the Sina Weibo app. It is static but not final, so it can be reassigned at
     * runtime.
     */
    public static String weiboPackageName = "com.sina.weibo";
}
