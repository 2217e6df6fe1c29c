package com.jd.smartcloudmobilesdk.adapter;

import com.jd.smart.jdlink.JDConfig;
import com.jd.smart.jdlink.JDLink;
import com.jd.smart.jdlink.JDLinkBle;
import com.jd.smartcloudmobilesdk.utils.JLog;

/**
 * The SDK's one door to the native joylink layer (com.jd.smart.jdlink): LAN commands to devices
 * and gateways, one-step and SmartConfig broadcasting, and the BLE key exchange. It goes through
 * the wrappers, so when the native library is missing every call gives the wrapper's failure
 * value ("" , 0 or null) and the callers take their failure path.
 */
public class JDSmartConfig {
    public static final String LIBRARY = "jdlink";
    public static boolean libraryLoaded;

    static {
        try {
            System.loadLibrary(LIBRARY);
            libraryLoaded = true;
        } catch (Throwable e) {
            JLog.o("JDSmartConfig", "native library " + LIBRARY + " not loaded: " + e);
        }
    }

    public static class InstanceHolder {
        public static final JDSmartConfig INSTANCE = new JDSmartConfig();
    }

    public static JDSmartConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs a joylink JSON command (scan, add sub-device, write activation) on the LAN and returns
     * the JSON reply, or "" when it could not run.
     */
    public String CmdExec(String command) {
        return JDLink.JDLinkHolder.instance.cmdExec(command);
    }

    public int OneStepConfig(byte[] data) {
        return JDLink.JDLinkHolder.instance.onestepConfig(data, data == null ? 0 : data.length);
    }

    public long init(int mode, int timeout) {
        return JDConfig.getInstance().initWrapper(mode, timeout);
    }

    public void loop(long handle) {
        JDConfig.getInstance().loopWrapper(handle);
    }

    public void release(long handle) {
        JDConfig.getInstance().releaseWrapper(handle);
    }

    public void startWifiConfig(long handle, String ssid, int ssidLength, String password, int passwordLength,
                                String key, int keyLength, byte[] options) {
        JDConfig.getInstance().startWifiConfigWrapper(handle, ssid, ssidLength, password, passwordLength, key, keyLength, options);
    }

    public byte[] getPublicKey() {
        return JDLinkBle.JDLinkBleHolder.instance.tryGetPublicKey();
    }

    public byte[] decodeForJdJoylink2Ble(byte[] data) {
        return JDLinkBle.JDLinkBleHolder.instance.tryDecode(data);
    }

    public int sharedSecret(byte[] key) {
        return JDLinkBle.JDLinkBleHolder.instance.trySharedSecret(key);
    }
}
