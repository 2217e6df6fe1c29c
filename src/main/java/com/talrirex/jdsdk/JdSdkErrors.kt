/*
 * Names the error outcomes the SDK wrapper reports, each carrying a fixed negative integer code.
 */
package com.talrirex.jdsdk

enum class JdSdkErrors(val errorCode: Int) {
    // 未知错误
    UNKNOWN(-1),

    // SDK未授权
    NOT_AUTHORIZED(-1000),

    // 京东配置超时
    CONFIG_EXPIRED(-100),

    // 扫描附近WiFi失败
    WIFI_CONFIG_SCAN_FAILED(-201),
    // 配置失败
    WIFI_CONFIG_ACTIVE_ERROR(-202),
    // 激活失败
    WIFI_CONFIG_ACTIVE_FAILED(-203)
}
