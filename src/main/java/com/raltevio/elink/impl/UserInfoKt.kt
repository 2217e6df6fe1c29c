/*
 * Turns the session manager's callback-based user lookup into a blocking call that returns the
 * account info, or null on error. The calling thread waits in runBlocking while the lookup runs on
 * the default context.
 */
package com.raltevio.elink.impl

import com.raltevio.elink.Callback2
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.type.LeAccountInfo
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.SdkLogger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

fun queryUserInfo(uid: String): LeAccountInfo? = runQueryUserInfo(uid)


/**
 * Blocks the calling thread until the callback fires, so a callback that never arrives leaves the
 * caller waiting.
 */
private fun runQueryUserInfo(uid: String): LeAccountInfo? = runBlocking {
    AsyncUtils.withDefaultContext {
        SdkLogger.infoTagged(SdkLogger.getDefaultTag(), "queryUserInfoByUid $uid")
        // Suspends until the session manager reports the user info or an error (null)
        suspendCoroutine<LeAccountInfo?> {
            ElinkSdk.sessionManager.findUserInfo(uid, object : Callback2<LeAccountInfo> {
                override fun onError(code: Int) {
                    SdkLogger.infoTagged(SdkLogger.getDefaultTag(), "queryUserInfoByUid onError $code")
                    // The error code is only logged, so callers get null for every kind of
                    // failure.
                    it.resume(null)
                }

                override fun onSuccess(data: LeAccountInfo) {
                    SdkLogger.infoTagged(SdkLogger.getDefaultTag(), "queryUserInfoByUid success $data")
                    it.resume(data)
                }
            })
        }
    }
}
