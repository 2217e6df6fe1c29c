package com.talrirex.smarthome.remotecontrol.permission;

/**
 * Callback pair reporting whether a requested permission was granted or denied.
 */
public interface PermissionCallback {
    void onGranted();
    void onDenied();
}
