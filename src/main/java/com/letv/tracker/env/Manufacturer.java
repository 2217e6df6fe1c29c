package com.letv.tracker.env;

import com.letv.tracker2.msg.bean.Version;

/**
 * 这个类描述了一个硬件制造商
 *
 */
public class Manufacturer {
  private String name;
  private Version version = new Version();

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param name the name to set
   */
  public void setName(String name) {
    // Stored upper-cased; a null name throws NullPointerException.
    this.name = name.toUpperCase();
  }

  /**
   * @return the version
   */
  public Version getVersion() {
    return version;
  }
}
