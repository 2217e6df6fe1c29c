/*
 * Describes one HTTP request. The constructor stores the URL, tag, params, headers and packId, and
 * primes the shared Request.Builder with the URL, tag and headers. Subclasses supply the body and
 * the final method. buildRequest chains createRequestBody, the decorateBody hook and toRequest,
 * and newCall wraps this object in a RequestCall that runs it.
 */
package com.synenix.utils.http.call;

import java.util.Map;

import com.synenix.utils.http.callback.Callback2;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class BaseCall {
	protected int packId;
	protected Map<String, String> params;
	protected Map<String, String> headers;
	protected String url;
	protected Object tag;
	protected Request.Builder requestBuilder = new Request.Builder();

	protected BaseCall(String url, Object tag, Map<String, String> params,
			Map<String, String> headers, int packId) {
		this.url = url;
		this.tag = tag;
		this.params = params;
		this.headers = headers;
		this.packId = packId;

		// initRequest runs inside this constructor, so an overriding buildHeaders sees subclass
		// fields still unassigned.
		initRequest();
	}

	private void initRequest() {
		requestBuilder.url(url).tag(tag);
		buildHeaders();
	}

	protected abstract RequestBody createRequestBody();

	protected RequestBody decorateBody(RequestBody requestBody, Callback2 callback) {
		return requestBody;
	}

	public Request buildRequest(Callback2 callback) {
		return toRequest(decorateBody(createRequestBody(), callback));
	}

	protected abstract Request toRequest(RequestBody body);

	public RequestCall newCall() {
		return new RequestCall(this);
	}

	protected void buildHeaders() {
		Headers.Builder headerBuilder = new Headers.Builder();

		if (headers == null || headers.isEmpty())
			return;

		for (String key : headers.keySet()) {
			headerBuilder.add(key, headers.get(key));
		}
		requestBuilder.headers(headerBuilder.build());
	}

	public int getPackId() {
		return packId;
	}
}
