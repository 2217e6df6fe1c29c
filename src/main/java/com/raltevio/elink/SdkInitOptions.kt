/*
 * Carries the app credentials and the app and device identity passed to ElinkSdk.setInitOptions.
 * The constructor fields are read-only. platform, cacheEnabled and logEnabled have private setters
 * and keep their defaults, while any holder can change debug.
 */
package com.raltevio.elink

/**
 * Centralised bootstrap parameters required to configure the SDK runtime.
 */
data class SdkInitOptions(
    val elinkAppId: String,
    val elinkAppKey: String,
    val appName: String,
    val appVersion: String,
    val productModel: String,
    val platformVersion: String,
    val deviceId: String
) {
    var platform: String = "Android"
        private set
    var cacheEnabled: Boolean = true
        private set

    var logEnabled: Boolean = true
        private set
    var debug: Boolean = false

    override fun toString(): String =
        "RaltevioSdkInitOptions(elinkAppId=$elinkAppId, elinkAppKey=$elinkAppKey, appName=$appName, " +
            "appVersion=$appVersion, productModel=$productModel, platformVersion=$platformVersion, " +
            "deviceId=$deviceId)"
}
