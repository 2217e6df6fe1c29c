/*
 * Stand-in for the Tuya device-configuration SDK (com.tuya.smart.config.TuyaConfig), which is not
 * served by Maven Central. The real SDK broadcasts the Wi-Fi credentials and pairing token to a
 * device (EZ mode) or hands the token to a wired gateway, and the device then registers itself
 * with Tuya's cloud. Here there is no device: each start records the session (mode, network,
 * token) and tells the registered Listener, which is where a stand-in device or cloud learns of a
 * device "found" with the values the app sent. stopConfig ends the session.
 */
package com.tuya.smart.config;

import android.content.Context;

public class TuyaConfig {

    /** Told of each configuration the app starts. */
    public interface Listener {
        void onConfigStarted(String mode, String ssid, String password, String token);
    }

    public static volatile Listener listener;

    private static final EZConfig EZ = new EZConfig();
    private static final WiredConfig WIRED = new WiredConfig();

    public static EZConfig getEZInstance() {
        return EZ;
    }

    public static WiredConfig getWiredConfigInstance() {
        return WIRED;
    }

    static void started(String mode, String ssid, String password, String token) {
        Listener l = listener;
        if (l != null) {
            l.onConfigStarted(mode, ssid, password, token);
        }
    }

    /** Wi-Fi (EZ) configuration: the network and the pairing token go to devices nearby. */
    public static class EZConfig {
        public volatile boolean running;
        public volatile String token;

        public void startConfig(String ssid, String password, String token) {
            running = true;
            this.token = token;
            started("ez", ssid, password, token);
        }

        public void stopConfig() {
            running = false;
        }
    }

    /** Wired gateway configuration: the pairing token goes to the gateway on the LAN. */
    public static class WiredConfig {
        public volatile boolean running;
        public volatile String token;

        public void startConfig(Context context, String token) {
            running = true;
            this.token = token;
            started("wired", null, null, token);
        }

        public void stopConfig() {
            running = false;
        }
    }
}
