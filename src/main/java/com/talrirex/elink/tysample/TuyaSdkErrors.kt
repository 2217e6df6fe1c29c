/*
 * Assigns each listed error case a fixed negative integer code, which errorCode exposes.
 */
package com.talrirex.elink.tysample

enum class TuyaSdkErrors private constructor(code: Int) {
    NOT_AUTHORIZED(-1000),
    /**
     * 配置超时
     */
    CONFIG_EXPIRED(-100),

    //wifi match error
    WIFI_CONFIG_SCAN_FAILED(-201),
    WIFI_CONFIG_ACTIVE_ERROR(-202),
    WIFI_CONFIG_ACTIVE_FAILED(-203);

    val errorCode: Int = code

}
