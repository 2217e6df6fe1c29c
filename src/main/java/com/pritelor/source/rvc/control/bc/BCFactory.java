package com.pritelor.source.rvc.control.bc;

import android.os.Build;

/**
 * Hands out the backwards-compatible implementations that suit the running Android version.
 */
public class BCFactory {
    private static BCFactory instance = null;
    private IBCActivityManager bcActivityManager = null;

    public static synchronized BCFactory getInstance() {
        if (instance == null) {
            instance = new BCFactory();
        }
        return instance;
    }

    /** ActivityManager.getMemoryClass exists from API 5; before that a fixed value stands in. */
    public synchronized IBCActivityManager getBCActivityManager() {
        if (bcActivityManager == null) {
            bcActivityManager = Build.VERSION.SDK_INT >= 5 ? new BCActivityManagerV5() : new BCActivityManagerDefault();
        }
        return bcActivityManager;
    }
}
