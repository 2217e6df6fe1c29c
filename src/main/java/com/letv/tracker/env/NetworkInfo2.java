package com.letv.tracker.env;

/**
 * 这个类包括状态信息wifi
 *
 */
public class NetworkInfo2 {
  /**
   * Each field is volatile on its own; the three are not updated together atomically.
   */
  private volatile String ssid;
  private volatile boolean connected;
  /**
   * -1 means no level reported yet.
   */
  private volatile int level = -1;


  /**
   * @param level the level to set
   */
  public void setLevel(int level) {
    this.level = level;
  }

  /**
   * @param ssid the ssid to set
   */
  public void setSsid(String ssid) {
    this.ssid = ssid;
  }

  public void setConnected(boolean connected) {
    this.connected = connected;
  }
  /**
   * @return the connected state
   */
  public boolean isConnected() {
    return connected;
  }

  /**
   * @return the ssid
   */
  public String getSsid() {
    return ssid;
  }

  public int getLevel() {
    return level;
  }


}
