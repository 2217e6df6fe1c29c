/*
 * Sends device-status intents only to receivers registered in this process. getInstance lazily
 * builds one shared helper, and sendBroadcast forwards each intent to LocalBroadcastManager
 * unchanged.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-process broadcaster for device-status messages (LocalBroadcastManager).
 */
public class BroadcastHelper {
    public static BroadcastHelper instance;
    public final LocalBroadcastManager manager;

    public BroadcastHelper(Context context) {
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    /**
     * Only the first call's context is used. Later contexts are ignored. Synchronized so two first
     * calls cannot each build a helper.
     */
    public static synchronized BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastHelper(context);
        }
        return instance;
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
