/*
 * Holds the app credentials and auth endpoints; currentSecret and currentUrl start with release
 * values until initSdk overwrites them.
 */
package com.talrirex.jdsdk

object SdkConfig {

    val appKey = "YOUR_APP_KEY"
    val appSecret = "YOUR_APP_SECRET"
    var currentSecret = appSecret
    private val authType = "1"
    val debugUrl = "https://auth-debug.example/jd/auth"
    val releaseUrl = "https://auth.example/jd/auth"
    var currentUrl = releaseUrl

}
