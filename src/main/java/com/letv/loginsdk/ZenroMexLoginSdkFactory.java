/*
 * Lazily creates one LoginSdkImpl and hands it out as LoginSdkApi. Also declares three
 * phone-binding modes as an enum.
 */
package com.letv.loginsdk;

/**
 * 登录SDK创建工厂
 *
 */
public class ZenroMexLoginSdkFactory {
    /**
     * 绑定手机方式枚举
     */
    public enum BindPhoneEnum {
        /**
         * 强制绑定手机方式
         */
        COMPULSION_BIND_PHONE,
        /**
         * 不强制绑定手机方式
         */
        NON_COMPULSION_BIND_PHONE,
        /**
         * 不绑定手机
         */
        NOT_BIND_PHONE
    }

    private volatile static LoginSdkApi instance = null;

    /**
     * 获取对象
     */
    public static LoginSdkApi getInstance() {
        // The first call creates the instance, and later calls return that same object while the
        // field stays non-null.
        if (instance == null) {
            instance = new LoginSdkImpl();
        }
        return instance;
    }
}
