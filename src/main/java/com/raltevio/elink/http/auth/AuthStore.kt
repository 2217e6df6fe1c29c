/*
 * Keeps one process-wide AuthData that the two setters change in place, so any caller holding
 * getAuthData's result sees later updates.
 */
package com.raltevio.elink.http.auth

import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the auth context used by HTTP API requests.
 */
object AuthStore {

    private var authData = AuthData(
        appId = "",
        appKey = "",
        devId = "",
        packageName = "com.raltevio.elink.RaltevioSdk",
    )

    /**
     * Returns the shared instance itself rather than a snapshot.
     */
    fun getAuthData(): AuthData = authData

    fun setAppCredentials(appId: String, appKey: String) {
        authData.appId = appId
        authData.appKey = appKey
        appConfigured.set(true)
    }

    fun setDeviceInfo(devId: String, packageName: String) {
        // An empty devId gets a new random UUID on every call.
        authData.devId = devId.ifEmpty { "R-${UUID.randomUUID()}" }
        authData.packageName = packageName
        devConfigured.set(true)
    }

    private val appConfigured = AtomicBoolean(false)
    private val devConfigured = AtomicBoolean(false)
}
