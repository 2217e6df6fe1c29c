package com.raltevio.elink.http.auth

/**
 * App/device identity used by API requests.
 */
data class AuthData(
    var appId: String,
    var appKey: String,
    /** Device identifier; a random "R-" UUID is used when none is given. */
    var devId: String,
    var packageName: String,
)
