/*
 * Stand-in for the Tuya SDK's utility class (com.tuya.smart.android.common.utils.TuyaUtil), not
 * served by Maven Central: only the gateway-version check HardwareConfig calls.
 */
package com.tuya.smart.android.common.utils;

public class TuyaUtil {

    /**
     * True when the version text is a number at least the given version ("3.3" against 3.2).
     */
    public static boolean checkHgwVersion(String version, float atLeast) {
        if (version == null) {
            return false;
        }
        try {
            return Float.parseFloat(version.trim()) >= atLeast;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
