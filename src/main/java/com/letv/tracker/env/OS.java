package com.letv.tracker.env;

import com.letv.tracker2.msg.bean.Version;

/**
 * Environment of system.
 *
 */
public class OS {
  /**
   * Null until set; getTypeName then returns null instead of throwing.
   */
  private Type type;
  /**
   * -1 means never set, 1 enabled, 0 disabled; isEnabled treats -1 as false.
   */
  private int enabled = -1;
  /**
   * Volatile so an id set on one thread is seen by readers on another.
   */
  private volatile String id;
  private String build;
  private Version version = new Version();
  private Version minVersion;
  private Version maxVersion;

  public String getTypeName() {
    if (type != null) {
      return type.toString();
    }
    return null;
  }

  /**
   * @param type the type to set
   */
  public void setType(Type type) {
    this.type = type;
  }

  /**
   * @param id the id to set
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * @param enabled the enabled flag to set
   */
  public void setEnabled(boolean enabled) {
    // Stores 1 or 0, so the unset -1 state cannot be restored once set.
    this.enabled = enabled ? 1 : 0;
  }

  /**
   * @param build the build to set
   */
  public void setBuild(String build) {
    this.build = build;
  }

  /**
   * @return the enabled
   */
  public boolean isEnabled() {
    return enabled == 1;
  }

  public Version getVersion() {
    return version;
  }

  public String getId() {
    return id;
  }


  public Version getMinVersion() {
    return minVersion;
  }


  public Version getMaxVersion() {
    return maxVersion;
  }

  public String getBuild() {
    return build;
  }

  public enum Type {
    Android,
  }


}
