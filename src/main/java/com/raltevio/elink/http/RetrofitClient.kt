/*
 * Builds one shared Retrofit instance pointed at DomainConfig.feedbackUrl and hands out
 * FeedbackApi services from it. Each request passes through a logging interceptor and then
 * SignInterceptor. SignInterceptor adds the access key, a timestamp and a signature to the query
 * string, and responses are parsed by a Gson that reads only fields marked with Expose.
 */
package com.raltevio.elink.http

import com.google.gson.GsonBuilder
import com.raltevio.elink.config.DomainConfig
import com.raltevio.elink.utils.SdkLogger
import com.raltevio.elink.utils.SignUtils
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private var placeholder = ""

    private val utf8Charset = Charset.forName("UTF-8")
    /**
     * Both keys feed each request's signature, and the access key is also sent openly as _ak.
     */
    private var secretKey : String = "YOUR_SECRET_KEY"
    private var accessKey : String = "YOUR_ACCESS_KEY"

    private lateinit var retrofit: Retrofit
    /**
     * Builds the Retrofit instance on first use of the object, so createUploadLogService never
     * sees an unset field.
     */
    init {
        initRetrofit()
    }

    /**
     * The base URL is read only here, so a changed DomainConfig.feedbackUrl needs another call
     * before services see it.
     */
    fun initRetrofit() {
        val loggingInterceptor = HttpLoggingInterceptor(LoggerAdapter)
        // Logging is added before signing, so BASIC logs show the request line without the _ak,
        // _time and _sign parameters.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(SignInterceptor)
            .connectTimeout(15L, TimeUnit.SECONDS)
            .build()

        val gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
        retrofit = Retrofit.Builder()
            .baseUrl(DomainConfig.feedbackUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()
    }

    fun createUploadLogService() : FeedbackApi {
        // Each call creates a new service proxy over the same shared client.
        return retrofit.create(FeedbackApi::class.java)
    }

    private object LoggerAdapter : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            SdkLogger.httpLog(message)
        }

    }

    // Appends the access key, timestamp and signature of the query parameters to every request URL.
    private object SignInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            val url = request.url()

            // Query names map to their first value only, so a repeated name enters the signature
            // once.
            val params = url.queryParameterNames().map { it to url.queryParameter(it) }.toMap().toMutableMap()
            val currentTimestamp = System.currentTimeMillis()
            // The timestamp is in milliseconds and is both signed and sent, so the two always
            // match.
            val sign = SignUtils.sign(accessKey, secretKey, params, currentTimestamp)
            val realUrl =
                when {
                    params.size > 0 ->"$url&_ak=$accessKey&_time=$currentTimestamp&_sign=$sign"
                    else -> "$url?_ak=$accessKey&_time=$currentTimestamp&_sign=$sign"
                }
            val newRequest = request.newBuilder()
            newRequest.url(realUrl)
            return chain.proceed(newRequest.build())
        }
    }

}
