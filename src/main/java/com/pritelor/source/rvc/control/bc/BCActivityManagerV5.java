/*
 * Returns the device's memory class by asking the given ActivityManager, rather than a fixed
 * value.
 */
package com.pritelor.source.rvc.control.bc;

import android.app.ActivityManager;

public class BCActivityManagerV5 implements IBCActivityManager {
  @Override
  public int getMemoryClass(ActivityManager manager) {
    return manager.getMemoryClass();
  }
}
