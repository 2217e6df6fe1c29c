package com.jd.smartcloudmobilesdk.activate;

import app.activate.DeviceActivator;

import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice;

import java.util.List;

/**
 * Activates scanned Wi-Fi devices in the cloud, writes the activation to each device and binds
 * it to the signed-in user. The work is DeviceActivator's.
 */
public class ActivateManager extends DeviceActivator {

    public void activateBindDevice(WiFiScanDevice device, BindCallback callback) {
        bindDevice(device, callback);
    }

    /**
     * With reset set, every device is activated again, even one that has a feed id.
     */
    public void activateBindDevices(boolean reset, List<WiFiScanDevice> devices, BindCallback callback) {
        bindDevices(reset, devices, callback);
    }
}
