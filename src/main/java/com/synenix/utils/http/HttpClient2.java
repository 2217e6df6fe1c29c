/*
 * Holds one process-wide OkHttp setup: a base builder with 10-second connect, read and write
 * timeouts, built into a shared client on the first getClient call and cached after that.
 * InstanceHolder creates the singleton on the first getInstance call. newStringRequest starts the
 * builder chain that ends in a RequestCall.
 */
package com.synenix.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.synenix.utils.http.request.StringRequestBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClient2 {

	private OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
	private  Handler mainHandler;
	private OkHttpClient client;
	
	@SuppressWarnings("unused")
	private int maxRetries = 3;
	
	static class InstanceHolder {
		private static HttpClient2 INSTANCE = new HttpClient2();
	}
	
	private HttpClient2() {
		clientBuilder.readTimeout(10000L, TimeUnit.MILLISECONDS);
		clientBuilder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
		clientBuilder.writeTimeout(10000L, TimeUnit.MILLISECONDS);
		mainHandler = new Handler(Looper.getMainLooper());
	}
	
	public static HttpClient2 getInstance()
	{
		return InstanceHolder.INSTANCE;
	}
	
	public static StringRequestBuilder newStringRequest(){
		return new StringRequestBuilder();
	}

	public OkHttpClient getClient() {
		if(client == null){
			client = clientBuilder.build();
		}
		return client;
	}
}
