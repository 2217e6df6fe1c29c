package com.letv.tracker.env;

/**
 * Application info.
 *
 */
public class AppInfo {
  /**
   * Exposes package and app names; neither getter replaces null with a default.
   */
  private String packageName;
  private String appName;

  /**
   * @return the packageName
   */
  public String getPackageName() {
    return packageName;
  }

  /**
   * @return the appName
   */
  public String getAppName() {
    return appName;
  }


}
