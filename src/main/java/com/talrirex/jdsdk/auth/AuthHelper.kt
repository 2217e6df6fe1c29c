/*
 * Provides the authorization entry points. It can take a token from elink and register it, or run
 * the SDK's interactive authorize flow with the values SdkConfig holds after initSdk. It also
 * unregisters the account and fetches account info.
 */
package com.talrirex.jdsdk.auth

import com.jd.smartcloudmobilesdk.authorize.AuthorizeManager
import com.raltevio.elink.manager.JdTokenManager
import com.raltevio.elink.type.JdAccountResult
import com.raltevio.elink.utils.AsyncUtils
import com.talrirex.jdsdk.SdkConfig
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.suspendCoroutine

object AuthHelper {

	/**
	 * Blocks the calling thread until the token lookup and registration finish.
	 */
	suspend fun authorizeBlocking() = runBlocking {
		AsyncUtils.withDefaultContext {
			val tokenResult = JdTokenManager.getTokenFromElink()
			// The token is registered only when errorCode is 0; any other code yields false
			// without touching AuthorizeManager.
			tokenResult.errorCode.takeIf { it == 0 }?.let {
				AuthorizeManager.getInstance().registerAccessToken(tokenResult.data)
				true
			} ?: false
		}
	}

	/**
	 * Suspends until AuthCallback resumes it, so the result reflects that callback's token
	 * exchange.
	 */
	suspend fun authorize2() = suspendCoroutine<JdAccountResult<Boolean>> {
		AuthorizeManager.getInstance().authorize(
			SdkConfig.currentSecret,
			SdkConfig.currentUrl,
			"1",
			AuthCallback(it)
		)
	}

	suspend fun refreshBlocking() = runBlocking {
		AsyncUtils.withDefaultContext {
			JdTokenManager.unregisterJd()
		}
	}

	suspend fun getUserInfo() = JdTokenManager.getJdAccountInfo()
}
