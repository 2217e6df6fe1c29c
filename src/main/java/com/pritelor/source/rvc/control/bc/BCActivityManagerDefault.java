package com.pritelor.source.rvc.control.bc;

import android.app.ActivityManager;

/**
 * Ignores the manager argument and reports 16 for every device.
 */
class BCActivityManagerDefault implements IBCActivityManager {
  @Override
  public int getMemoryClass(ActivityManager manager) {
    return 16; // fixed fallback memory class in megabytes
  }
}
