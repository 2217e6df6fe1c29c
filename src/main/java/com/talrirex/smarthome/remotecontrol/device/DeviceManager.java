/*
 * Process-wide store of remote-control device state: the device list, the selected device, the
 * connection and panel flags, and a list of DlnaCallback listeners. The single instance is created
 * lazily, and the lock is taken only while it is still null. The fields themselves are plain and
 * unsynchronized. Choosing a device also records the last device type in AppPrefs, so selection
 * and persistence stay together.
 */
package com.talrirex.smarthome.remotecontrol.device;

import com.pritelor.source.aidl.DeviceInfo;
import com.talrirex.smarthome.application.BaseApplication;
import com.talrirex.smarthome.common.utils.LogUtil;
import com.talrirex.smarthome.remotecontrol.RemoteControlComponentImpl;
import com.talrirex.smarthome.remotecontrol.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static final String TAG = "a";

    /**
     * Incremented by the private constructor, so it counts how many instances were built.
     */
    private static int instanceCount = 0;
    private static DeviceManager instance = null;
    /**
     * Static, although it is set through an instance method, so the value is shared by every
     * caller.
     */
    private static boolean dialogShown = false;
    private List<DeviceInfo> devices;
    private DeviceInfo selectedDevice;
    private boolean ready;
    private boolean connected;
    private Object extra;
    private boolean controlPanelShowing;

    /* DLNA Callback */
    private List<RemoteControlComponentImpl.DlnaCallback> callbacks = null;

    private DeviceManager() {
        instanceCount++;
        callbacks = new ArrayList<>();
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    public void setSelectedDevice(DeviceInfo device) {
        this.selectedDevice = device;
        // Runs on every call, including a null device, always storing AppPrefs.TYPE_2.
        AppPrefs.setLastDeviceType(BaseApplication.getInstance(), AppPrefs.TYPE_2);
    }

    public void addDlnaCallback(RemoteControlComponentImpl.DlnaCallback callback) {
        // A callback already in the list is not added again, so repeated registration gives one
        // entry.
        if (null != callbacks && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        LogUtil.debug(TAG, "set DLNACallBack " + callback);
    }

    public void removeDlnaCallback(RemoteControlComponentImpl.DlnaCallback callback) {
        callbacks.remove(callback);
    }

    public void setDevices(List<DeviceInfo> devices) {
        // Stores the caller's list itself. Adapters that captured the old list keep showing it.
        this.devices = devices;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public DeviceInfo getSelectedDevice() {
        return selectedDevice;
    }

    public void setDialogShown(boolean dialogShown) {
        DeviceManager.dialogShown = dialogShown;
    }

    public String getSelectedDeviceId() {
        // Null when nothing is selected, so callers can test this instead of the device.
        return selectedDevice == null ? null : selectedDevice.deviceId;
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public boolean isConnected() {
        return connected;
    }

    public Object getExtra() {
        return extra;
    }

    /**
     * No method here sets ready or extra, so they read false and null unless changed elsewhere.
     */
    public boolean isReady() {
        return ready;
    }

    public void setControlPanelShowing(boolean controlPanelShowing) {
        this.controlPanelShowing = controlPanelShowing;
    }
}
