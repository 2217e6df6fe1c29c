/*
 * Stores the list of saved accounts as one Gson JSON string under a single key in private
 * SharedPreferences. getInstance reads and decodes it into a new ZenroMexAccountBean on each call,
 * and saveAccounts replaces the whole stored list. GlobalConfig.application must be set before
 * either call.
 */
package com.zenromex.login.network.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenromex.login.network.bean.ZenroMexAccountBean;
import com.zenromex.login.network.bean.ZenroMexAccountBean.AccountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的帐号列表(用于切换帐号), 以JSON存在SharedPreferences
 */
public class SharedStatus {

    private static final String PREFS = "zenromex_accounts";
    private static final String KEY_ACCOUNTS = "accounts";

    private static SharedPreferences prefs() {
        return GlobalConfig.application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 读取保存的帐号 */
    public static ZenroMexAccountBean getInstance() {
        // A missing key or stored JSON that Gson decodes to null both give an empty
        // ZenroMexAccountBean, so callers never receive null.
        String json = prefs().getString(KEY_ACCOUNTS, null);
        ZenroMexAccountBean bean = json == null ? null : new Gson().fromJson(json, ZenroMexAccountBean.class);
        return bean == null ? new ZenroMexAccountBean() : bean;
    }

    /** 保存帐号列表 */
    public static void saveAccounts(List<AccountBean> accounts) {
        ZenroMexAccountBean bean = new ZenroMexAccountBean();
        // The list is copied, so later changes to the caller's list are not saved.
        bean.setAccountBeanList(new ArrayList<>(accounts));
        // apply writes asynchronously; a read right after still sees the new value through the
        // same SharedPreferences object.
        prefs().edit().putString(KEY_ACCOUNTS, new Gson().toJson(bean)).apply();
    }
}
