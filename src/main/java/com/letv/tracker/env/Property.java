package com.letv.tracker.env;

/**
 * 此类描述了一个一直改变的属性。
 *
 */
public class Property {
  /**
   * Key and value are null until set, and neither is checked.
   */
  private String key;
  private String value;

  /**
   * @return the key
   */
  public String getKey() {
    return key;
  }

  /**
   * @param key the key to set
   */
  public void setKey(String key) {
    this.key = key;
  }

  /**
   * @return the value
   */
  public String getValue() {
    return value;
  }

  /**
   * @param value the value to set
   */
  public void setValue(String value) {
    this.value = value;
  }
}
