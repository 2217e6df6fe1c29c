/*
 * Bridges the SDK's authorization callback to a suspended coroutine. When the SDK responds, the
 * auth code is exchanged for a token on a background coroutine. The token is then registered with
 * AuthorizeManager, and the waiting caller is resumed with success or failure.
 */
package com.talrirex.jdsdk.auth

import com.jd.smartcloudmobilesdk.authorize.AuthorizeCallback
import com.jd.smartcloudmobilesdk.authorize.AuthorizeManager
import com.raltevio.elink.manager.JdTokenManager
import com.raltevio.elink.type.JdAccountResult
import com.raltevio.elink.utils.AsyncUtils
import com.talrirex.jdsdk.SdkLogger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class AuthCallback constructor(private val continuation: Continuation<JdAccountResult<Boolean>>) :
    AuthorizeCallback {
    override fun onResponse(code: String?, message: String?) {
        // The code is masked: a non-null code prints as *** and a null one as null.
        SdkLogger.debug("auth return ${code?.let { "***" }} $message")
        AsyncUtils.launchDefault {
            // A null code resumes with false.
            if (code == null) {
                continuation.resume(JdAccountResult(false, -1))
                return@launchDefault
            }
            val tokenResult = JdTokenManager.getTokenByAuthCode(code)
            // The let block ends in resume, which returns Unit, so the elvis branch runs only when
            // data is null; each path resumes the continuation exactly once.
            tokenResult.data?.let {
                AuthorizeManager.getInstance().registerAccessToken(it)
                continuation.resume(JdAccountResult(true, 0))
            } ?: continuation.resume(JdAccountResult(false, tokenResult.errorCode))
        }
    }
}
