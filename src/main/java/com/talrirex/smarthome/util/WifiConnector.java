/*
 * Lists the cipher kinds a Wi-Fi network may use: WEP, WPA, none or invalid.
 */
package com.talrirex.smarthome.util;

public class WifiConnector {
    public static enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }
}
