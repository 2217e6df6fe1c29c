/*
 * Entry point that holds the application Context and drives setup. init stores the Context,
 * selects the server environment and hands the app key to AppManager. It then marks the app
 * validated outright when Constant.IS_INNER is set, or otherwise submits a ValidateTask through
 * BleCodec.execute if the stored flag is false. AppManager reads the Context from here, so init
 * must come before its lookups.
 */
package com.jd.smartcloudmobilesdk.init;

import app.sdk.core.task.BleCodec;
import app.sdk.core.task.ValidateTask;

import android.content.Context;

import com.jd.smartcloudmobilesdk.utils.Constant;
import com.jd.smartcloudmobilesdk.utils.JLog;

public class JDSmartSDK {

    public Context context;
    public static JDSmartSDK instance;

    public static JDSmartSDK getInstance() {
        if (instance == null) {
            synchronized (JDSmartSDK.class) {
                if (instance == null) {
                    instance = new JDSmartSDK();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getVersion() {
        return "1.5.0";
    }

    public void init(Context context, String appKey) {
        // Passes the value Constant.SERVER_ADDRESS already holds, so an earlier setServer call is
        // kept.
        init(context, appKey, Constant.SERVER_ADDRESS);
    }

    public void init(Context context, String appKey, int environment) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        // The application Context is kept instead of the passed one, so an Activity is not
        // retained.
        this.context = context.getApplicationContext();
        setServer(environment);
        AppManager.getInstance().setAppKey(appKey);
        if (Constant.IS_INNER) {
            AppManager.getInstance().setValidated(true);
        } else {
            if (!AppManager.getInstance().isValidated()) {
                BleCodec.execute(new ValidateTask());
            }
        }
    }

    public void release() {
        // Clears the singleton, so the next getInstance builds a new one without a Context.
        // AppManager and its SharedStatus caches are left untouched.
        context = null;
        instance = null;
    }

    public void setDebug(boolean debug) {
        JLog.debug = debug;
    }

    public void setServer(int environment) {
        // Writes a global static, which affects every later request that reads
        // Constant.SERVER_ADDRESS.
        Constant.SERVER_ADDRESS = environment;
    }

}
