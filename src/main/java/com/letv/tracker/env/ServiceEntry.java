package com.letv.tracker.env;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务条目描述了一个给定服务。
 */
public class ServiceEntry {
  /**
   * Describes one service by package name, label and source; none are validated.
   */
  private String packageName;
  private String label;
  private String source;
  private Map<String, String> extras = new HashMap<>();

  public String getPackageName() {
    return packageName;
  }

  /**
   * @param packageName the packageName to set
   */
  public void setPackageName(String packageName) {
    // Accepts null; the getter returns whatever was stored.
    this.packageName = packageName;
  }

  public String getLabel() {
    return label;
  }

  /**
   * @param label the label to set
   */
  public void setLabel(String label) {
    this.label = label;
  }


  /**
   * @param source the source to set
   */
  public void setSource(String source) {
    this.source = source;
  }
}
