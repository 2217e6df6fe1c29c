/*
 * Sets the log level, then points the JD smart SDK at production or the SIT environment and
 * initializes it. It also records in SdkConfig the secret and URL that AuthHelper.authorize2 later
 * passes to authorization.
 */
package com.talrirex.jdsdk

import android.app.Application
import android.util.Log
import com.jd.smartcloudmobilesdk.init.JDSmartSDK

object SdkInitializer {

	fun initSdk(context: Application, isRelease: Boolean) {
		SdkLogger.setMinLevel(Log.DEBUG)
		if (isRelease) {
			SdkConfig.currentSecret = SdkConfig.appSecret
			SdkConfig.currentUrl = SdkConfig.releaseUrl
			JDSmartSDK.getInstance()
				.setServer(0) //0:生产环境 1: SIT环境
			JDSmartSDK.getInstance().init(context, SdkConfig.appSecret)
		} else {
			// Debug builds store and hand the SDK the app key where release builds use the app
			// secret.
			SdkConfig.currentSecret = SdkConfig.appKey
			SdkConfig.currentUrl = SdkConfig.debugUrl
			JDSmartSDK.getInstance()
				.setServer(1) //0:生产环境 1: SIT环境
			JDSmartSDK.getInstance().init(context, SdkConfig.appKey)
		}
		// Debug output is switched on in both environments.
		JDSmartSDK.getInstance().setDebug(true)
	}
}
