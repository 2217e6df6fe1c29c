/*
 * Turns a BaseCall into an OkHttp call, runs it asynchronously and routes the outcome to a
 * Callback2 together with the call's packId. enqueue builds the call through createCall, which
 * uses the shared HttpClient2 client or derives one with custom timeouts and interceptors. A
 * socket timeout is retried. Any other result is validated and parsed by the callback before
 * onSuccess or onFailure fires. retryAttempt is shared by all attempts of one enqueue, and each
 * retry calls createCall again, replacing the stored request and call.
 */
package com.synenix.utils.http.call;

import com.synenix.common.LeleLog;
import com.synenix.utils.http.HttpClient2;
import com.synenix.utils.http.callback.Callback2;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
	private BaseCall baseCall;
	private Request request;
	private Call call;
	private OkHttpClient client;

	private long connectTimeout;
	private long writeTimeout;
	private long readTimeout;
	/**
	 * Counts retries of the current enqueue; with maxRetry 3, a request runs at most four times.
	 */
	private int retryAttempt;
	private int maxRetry = 3;// default is 3 times

	protected List<Interceptor> interceptors = new ArrayList<Interceptor>();

	public RequestCall(BaseCall baseCall) {
		this.baseCall = baseCall;
	}

	private Request buildRequest(Callback2 callback) {
		return baseCall.buildRequest(callback);
	}

	public int getMaxRetry() {
		return maxRetry;
	}

	/**
	 * Zero is accepted and turns retries off; only negative counts throw.
	 */
	public RequestCall setMaxRetry(int maxRetry) {
		if (maxRetry < 0) {
			throw new IllegalArgumentException("retryCount must > 0");
		}
		this.maxRetry = maxRetry;
		return this;
	}

	public RequestCall setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
		return this;
	}

	public Call createCall(Callback2 callback) {
		request = buildRequest(callback);
		OkHttpClient myClient;
		// If any timeout is set, the unset ones fall back to 10000 ms and a client is derived from
		// the shared one. For example, setReadTimeout(30000) gives connect 10000, write 10000 and
		// read 30000. The defaults are written back to the fields, so later retries take this same
		// branch.
		if (connectTimeout > 0 || writeTimeout > 0 || readTimeout > 0) {
			connectTimeout = (connectTimeout > 0 ? connectTimeout : 10 * 1000);
			writeTimeout = (writeTimeout > 0 ? writeTimeout : 10 * 1000);
			readTimeout = (readTimeout > 0 ? readTimeout : 10 * 1000);

			OkHttpClient.Builder clientBuilder = HttpClient2.getInstance().getClient()
					.newBuilder();
			clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
			clientBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
			clientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
			// Interceptors are applied only on this derived-client path; with no timeout set, the
			// shared client runs without them.
			if (interceptors.size() > 0) {
				for (Interceptor interceptor : interceptors) {
					clientBuilder.addInterceptor(interceptor);
				}
			}
			myClient = clientBuilder.build();
			client = myClient;
		} else {
			myClient = HttpClient2.getInstance().getClient();
		}

		call = myClient.newCall(request);
		return call;
	}

	public void notifySuccess(Object o, final Callback2 callback, int packId) {
		if (callback == null) {
			return;
		}
		callback.onSuccess(o, packId);
	}

	public void notifyFailure(final Call call, final Exception e,
			final Callback2 callback, int packId) {
		if (callback == null) {
			return;
		}
		callback.onFailure(call, e, packId);
	}

	public Call getCall() {
		return call;
	}

	public void enqueue(Callback2 callback) {
		// A null callback becomes EMPTY_CALLBACK, so the handlers below need no null checks.
		if (callback == null) {
			callback = Callback2.EMPTY_CALLBACK;
		}
		createCall(callback);

		final Callback2 finalCallback = callback;
		final int packId = getBaseCall().getPackId();

		retryAttempt = 0;
		getCall().enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				LeleLog.printException("RequestCall", e);
				LeleLog.printNecessityLog("RequestCall", "packid:" + packId);
				// Only socket timeouts are retried, each by enqueueing this same handler on a
				// rebuilt call. Other errors, and a timeout after the retries run out, go to
				// onFailure unless the call was cancelled.
				if (e instanceof SocketTimeoutException
						&& retryAttempt < getMaxRetry()) {
					retryAttempt++;
					createCall(finalCallback).enqueue(this);
					LeleLog.printNecessityLog("RequestCall",
							"currentRetryCount:" + retryAttempt);
				} else {
					if (!call.isCanceled()) {
						notifyFailure(call, e, finalCallback, packId);
					}
				}
			}

			@Override
			public void onResponse(final Call call, Response response) {
				Object o = null;
				try {
					// A cancelled call returns without notifying anyone; the finally block still
					// closes the body.
					if (call.isCanceled()) {
						return;
					}

					// A rejected response becomes an IOException carrying the status code; by
					// default that is any code outside 200–299.
					if (!finalCallback.validateResponse(response, packId)) {
						notifyFailure(call, new IOException(
								"request failed , reponse's code is : "
										+ response.code()), finalCallback, packId);
						return;
					}
					LeleLog.d("RequestCall",
							"LeVoice_url_1: onResponse: ");
					o = finalCallback.parseResponse(response, packId);
					notifySuccess(o, finalCallback, packId);

				} catch (Exception e) {
					notifyFailure(call, e, finalCallback, packId);
				} finally {
					// The body is closed after every outcome, so parseResponse must read it before
					// returning.
					if (response.body() != null) {
						response.body().close();
					}

				}
			}
		});
	}

	public BaseCall getBaseCall() {
		return baseCall;
	}

}
