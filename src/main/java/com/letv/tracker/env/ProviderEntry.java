/*
 * Holds a provider authority that stays null until setAuthority runs, together with a string map
 * that starts empty.
 */
package com.letv.tracker.env;

import java.util.HashMap;
import java.util.Map;

/**
 * 条目描述了一个给定的服务提供。
 */
public class ProviderEntry {
  private String authority;
  private Map<String, String> extras = new HashMap<>();

  public String getAuthority() {
    return authority;
  }

  /**
   * @param authority the authority to set
   */
  public void setAuthority(String authority) {
    this.authority = authority;
  }
}
