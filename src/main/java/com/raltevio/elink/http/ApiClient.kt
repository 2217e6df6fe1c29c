/*
 * Builds the Retrofit instance behind the SDK's HTTP calls and creates service interfaces from it.
 * init() runs on first use and can run again to rebuild against whatever domain is current then.
 * Each request passes through AuthSignInterceptor before the basic logger sees it. That
 * interceptor adds the token, a SHA-256 sign over path, body, app credentials and timestamp, and
 * device headers.
 */
package com.raltevio.elink.http

import android.annotation.SuppressLint
import com.google.gson.GsonBuilder
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.config.DomainConfig
import com.raltevio.elink.http.auth.AuthStore
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.SdkLogger
import com.raltevio.elink.utils.TokenHolder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

object ApiClient {
	/**
	 * Runs before the UTF8 initializer below, which works because UTF8 is only read when a request
	 * is intercepted.
	 */
	init {
		init()
	}

	@SuppressLint("StaticFieldLeak")
	private lateinit var retrofit: Retrofit
	private val baseUrl = ""

	/**
	 * Service getters use whichever Retrofit was stored last; services obtained earlier stay tied
	 * to the old client.
	 */
	fun init() {
		// Also the prefix the interceptor cuts off before signing.
		val url = DomainConfig.currentDomain.http
		// Added before logging, so the logged request line is the one that is actually sent.
		val interceptor = AuthSignInterceptor(url)
		val loggingInterceptor = HttpLoggingInterceptor(HttpLogMessageLogger)
		loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
		val client = OkHttpClient.Builder()
				.addInterceptor(interceptor)
				.addInterceptor(loggingInterceptor)
				.readTimeout(15, TimeUnit.SECONDS)
				.build()

		val reinit = this::retrofit.isInitialized
		retrofit = Retrofit.Builder()
				.baseUrl(url)
				.addConverterFactory(GsonConverterFactory.create(GsonBuilder().serializeNulls().create()))
				.client(client)
				.build()

		SdkLogger.debug((if (reinit) "retrofit re init. " else "retrofit init. ") + retrofit.baseUrl())
	}

	/**
	 * Each read creates a new proxy rather than caching one.
	 */
	val userService: UserService get() = retrofit.create(UserService::class.java)
	val productService: ProductService get() = retrofit.create(ProductService::class.java)
	val deviceService: DeviceService get() = retrofit.create(DeviceService::class.java)
	val deviceShareService: DeviceShareService get() = retrofit.create(DeviceShareService::class.java)
	val houseService: HouseService get() = retrofit.create(HouseService::class.java)
	val sceneService: FamilySceneApi get() = retrofit.create(FamilySceneApi::class.java)
	val sceneShareService: ShareSceneApi get() = retrofit.create(ShareSceneApi::class.java)
	val roomService: FamilyRoomApi get() = retrofit.create(FamilyRoomApi::class.java)
	val messageService: EiotLogService get() = retrofit.create(EiotLogService::class.java)
	val jdThingsService: JdService get() = retrofit.create(JdService::class.java)
	val tuyaService: TuyaApi get() = retrofit.create(TuyaApi::class.java)
	val gatewayService: TopoAddService get() = retrofit.create(TopoAddService::class.java)

	private val UTF8 = Charset.forName("UTF-8")

	private class AuthSignInterceptor(private val baseUrl: String) : Interceptor {
		override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
			val request = chain.request()
			val buffer = Buffer()
			var payload = ""
			val builder = request.newBuilder()

			// login() passes its own token header, so that call skips the stored token.
			if (request.header("token") == null) {
				// use the stored token unless the call sets its own
				builder.addHeader("token", TokenHolder.token)
			}

			// Without a body, payload stays empty and only path, credentials and timestamp are
			// signed.
			request.body()?.let { body ->
				body.writeTo(buffer)
				val charset = body.contentType()?.let { contentType -> contentType.charset(UTF8)!! } ?: UTF8
				payload = buffer.readString(charset)
			}

			val timestamp = System.currentTimeMillis() / 1000
			val authData = AuthStore.getAuthData()
			val appId = authData.appId
			val appKey = authData.appKey
			// Cut by the base URL's length, so the signed part is the relative path plus any query
			// string.
			val uri = request.url().toString().substring(baseUrl.length)

			// signature over path, body without spaces, app credentials and timestamp
			val sign = AsyncUtils.sha256Hex("$uri${payload.replace(" ", "", true)}$appId$appKey$timestamp")
			// The appId and timestamp sent are the same values hashed into sign.
			builder.addHeader("appId", appId).addHeader("sign", sign).addHeader("timestamp", timestamp.toString())

			// With no options set, the five device headers are left off.
			ElinkSdk.options?.let {
				builder.addHeader("platform", it.platform)
						.addHeader("appVersion", it.appVersion)
						.addHeader("osVersion", it.platformVersion)
						.addHeader("deviceSN", it.deviceId)
						.addHeader("deviceModel", it.productModel)
			}
			return chain.proceed(builder.build())
		}
	}

	private object HttpLogMessageLogger : HttpLoggingInterceptor.Logger {
		override fun log(message: String) {
			SdkLogger.httpLog(message)
		}
	}
}
