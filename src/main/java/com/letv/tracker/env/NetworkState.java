package com.letv.tracker.env;

import android.net.ConnectivityManager;

/**
 *这个类包括了一系列的属性描述当前网络接口的状态。
 */
public class NetworkState {
  /**
   * Volatile fields are written and read from different threads without locking.
   */
  private volatile String ipAddress;
  private String macAddress;
  private volatile String bssid;
  /**
   * -1 means no network type has been set yet.
   */
  private volatile int type = -1;

  /**
   * 设置网络类型。
   *
   * @param type network type
   */
  public void setType(int type) {
    // Expects a ConnectivityManager TYPE_ constant; other values are stored and reported as
    // "UNKNOWN".
    this.type = type;
  }

  /**
   * @param ipAddress the ipAddress to set
   */
  public void setIpAddress(String ipAddress) {
    this.ipAddress = ipAddress;
  }
  /**
   * @param macAddress the macAddress to set
   */
  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }
  public String getIpAddress() {
    return ipAddress;
  }

  /**
   * @return the macAddress
   */
  public String getMacAddress() {
    return macAddress;
  }

  /**
   * @return the bssid
   */
  public String getBssid() {
    return bssid;
  }

  /**
   * @param bssid the bssid to set
   */
  public void setBssid(String bssid) {
    this.bssid = bssid;
  }

  public boolean isWifi() {
    return type == ConnectivityManager.TYPE_WIFI;
  }
  public boolean isEthernet() {
    return type == ConnectivityManager.TYPE_ETHERNET;
  }
  public boolean isMobile() {
    return type == ConnectivityManager.TYPE_MOBILE;
  }

  /**
   * Only mobile, wifi and ethernet count as connected; every other type gives false.
   */
  public boolean isAnyConnected() {
    return type == ConnectivityManager.TYPE_MOBILE
        || type == ConnectivityManager.TYPE_WIFI
        || type == ConnectivityManager.TYPE_ETHERNET;
  }

  /**
   * @return the type name
   */
  public String getTypeName() {
    // -1 (unset) gives null, which is distinct from "UNKNOWN" for an unrecognised type.
    switch (type) {
      case -1: return null;
      case ConnectivityManager.TYPE_MOBILE:
        return "MOBILE";
      case ConnectivityManager.TYPE_ETHERNET: return "ETHERNET";
      case ConnectivityManager.TYPE_WIFI: return "WIFI";
      default:
        return "UNKNOWN";

    }
  }

  /**
   * @return the type
   */
  public int getType() {
    return type;
  }

}
