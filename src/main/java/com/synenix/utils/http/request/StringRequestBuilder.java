/*
 * Collects the settings for a text POST and turns them into a RequestCall.
 */
package com.synenix.utils.http.request;

import com.synenix.utils.http.call.RequestCall;
import com.synenix.utils.http.call.TextCall;

import okhttp3.MediaType;

public class StringRequestBuilder extends RequestBuilder<StringRequestBuilder>{

	 private String content;
	 private MediaType mediaType;

	    public StringRequestBuilder setMediaType(MediaType mediaType)
	    {
	        this.mediaType = mediaType;
	        return this;
	    }

	    public RequestCall build()
	    {
	        // Each build makes a new TextCall, which throws if setContent was never called; an
	        // unset media type falls back to UTF-8 plain text.
	        return new TextCall(url,tag,headers,params,content,mediaType,packId).newCall();
	    }

	    public StringRequestBuilder setContent(String content)
	    {
	        this.content = content;
	        return this;
	    }
}
