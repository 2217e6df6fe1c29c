/*
 * A lazily created singleton whose calls only write GlobalConfig's static fields, so settings take
 * effect for code reading GlobalConfig afterwards.
 */
package com.zenromex.login.network;

import android.app.Application;

import com.zenromex.login.network.util.GlobalConfig;

/**
 * 网络层的初始化: 保存Application与平台标识(plat)
 */
public class LoginNetworkManager {

    private static LoginNetworkManager instance;

    private LoginNetworkManager() {
    }

    public static synchronized LoginNetworkManager getInstance() {
        if (instance == null) {
            instance = new LoginNetworkManager();
        }
        return instance;
    }

    public void init(Application application, String devId) {
        GlobalConfig.application = application;
        // The devId argument is stored as the user agent value.
        GlobalConfig.userAgent = devId;
    }

    public void setDebug(boolean debug) {
        GlobalConfig.debugEnabled = debug;
    }
}
