package com.pritelor.source.rvc.control.bc;

import android.app.ActivityManager;

/**
 * Backwards-compatible class for ActivityManager.
 *
 */
public interface IBCActivityManager {
  /**
   * Returns the memory class of the device.
   *
   * @see ActivityManager#getMemoryClass()
   */
  public int getMemoryClass(ActivityManager manager);
}
