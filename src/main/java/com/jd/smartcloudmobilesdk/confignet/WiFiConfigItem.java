/*
 * Holds what one Wi-Fi configuration needs. The constructor turns a null SSID, password or product
 * uuid into an empty string, so their getters return non-null values until the public fields are
 * reassigned. The config type starts at 1 and the device MAC stays null unless a setter changes
 * them. The secret key starts empty and has a getter but no setter.
 */
package com.jd.smartcloudmobilesdk.confignet;

/**
 * What a Wi-Fi configuration sends: the network, the product, the config type (1 one-step, 2
 * SmartConfig, others send nothing), and optionally the device MAC and the SmartConfig key.
 */
public class WiFiConfigItem {
    public String wifiSSID;
    public String wifiPwd;
    public String productUuid;
    public int configType = 1;
    /**
     * Null until setDeviceMac is called, because the constructor does not take it.
     */
    public String deviceMac;
    public String secretKey = "";

    public WiFiConfigItem(String wifiSSID, String wifiPwd, String productUuid) {
        this.wifiSSID = wifiSSID == null ? "" : wifiSSID;
        this.wifiPwd = wifiPwd == null ? "" : wifiPwd;
        this.productUuid = productUuid == null ? "" : productUuid;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public String getProductUuid() {
        return productUuid;
    }

    public int getConfigType() {
        return configType;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getSecretKey() {
        return secretKey;
    }

    @Override
    public String toString() {
        // Leaves out the password, the device MAC and the secret key, so this text can go to a
        // log.
        return "WiFiConfigItem{ssid=" + wifiSSID + ", productUuid=" + productUuid + ", configType=" + configType + "}";
    }
}
