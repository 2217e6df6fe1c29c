/*
 * Ties a WiFiDeviceScanReceiver to the application lifecycle. init registers it on the application
 * context for a device-added broadcast, and finish unregisters it. init must run before finish,
 * because the receiver field stays null until init creates it.
 */
package com.talrirex.smarthome.remotecontrol;

import android.content.IntentFilter;

import com.talrirex.smarthome.application.BaseApplication;
import com.talrirex.smarthome.remotecontrol.receiver.WiFiDeviceScanReceiver;

public class RemoteControlComponentImpl implements BaseApplication.ComponentLifecycle {

    private WiFiDeviceScanReceiver mWifiDeviceReceiver;

    @Override
    public void finish() {
        BaseApplication.getInstance().getApplicationContext().unregisterReceiver(mWifiDeviceReceiver);
    }

    @Override
    public void init() {
        mWifiDeviceReceiver = new WiFiDeviceScanReceiver();
        BaseApplication.getInstance().getApplicationContext().registerReceiver(mWifiDeviceReceiver, new IntentFilter("com.letv.android.remotecontrol.WIFI_DEVICE_ADDED"));
    }

    /**
     * Has no methods; DeviceManager stores these as a deduplicated listener list.
     */
    public interface DlnaCallback {

    }
}
