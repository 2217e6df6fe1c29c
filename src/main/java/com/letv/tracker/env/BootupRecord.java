/*
 * Holds an id and a long time that only the constructor sets, and compares records by both values.
 * Equality uses a canEqual handshake, and the hash is built from the same two fields, so equal
 * records always hash alike.
 */
package com.letv.tracker.env;

import java.beans.ConstructorProperties;

/**
 * 启动时间。
 *
 */
public class BootupRecord {
  private String id;
  private long time;


  /**
   * ConstructorProperties maps the two parameters to the id and time properties for java.beans
   * tools that rebuild instances by name.
   */
  @ConstructorProperties(value={"id", "time"})
  public BootupRecord(String id, long time) {
    this.id = id;
    this.time = time;
  }

  public long getTime() {
    return time;
  }

  protected boolean canEqual(Object other) {
    return other instanceof BootupRecord;
  }

  public String getId() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof BootupRecord)) {
      return false;
    }
    BootupRecord other = (BootupRecord) o;
    // Asking the other object's canEqual keeps equals symmetric if a subclass narrows what it will
    // equal.
    if (!other.canEqual(this)) {
      return false;
    }
    String thisId = getId();
    String otherId = other.getId();
    if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
      return false;
    }
    return getTime() == other.getTime();
  }

  @Override
  public int hashCode() {
    String thisId = getId();
    int result = (thisId == null ? 0 : thisId.hashCode()) + 59;
    long thisTime = getTime();
    // With a null id and time 1 the hash is (0 + 59) * 59 + (1 ^ 0) = 3482; the xor folds the high
    // 32 bits of time into the low ones.
    return result * 59 + (int) (thisTime ^ thisTime >>> 32);
  }

  @Override
  public String toString() {
    return "Bootup(id=" + getId() + ", time=" + getTime() + ")";
  }
}
