/*
 * Posts a fixed string as the request body.
 */
package com.synenix.utils.http.call;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TextCall extends BaseCall{
	 private static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("text/plain;charset=utf-8");

	    private String content;
	    private MediaType mediaType;

	    public TextCall(String url, Object tag, Map<String, String> params, Map<String, String> headers, String content, MediaType mediaType, int packId)
	    {
	        super(url, tag, params, headers,packId);
	        this.content = content;
	        this.mediaType = mediaType;
	        
	        // Content is required and null throws IllegalArgumentException; a null media type
	        // falls back to UTF-8 plain text.
	        if(this.content == null){
	        	throw new IllegalArgumentException("the content can not be null !");
	        }
	        
	        if(this.mediaType == null){
	        	this.mediaType = DEFAULT_MEDIA_TYPE;
	        }
	    }

	    @Override
	    protected RequestBody createRequestBody()
	    {
	    	// A fresh body is created on each buildRequest, so every retry posts the same content
	    	// again.
	    	return RequestBody.create(mediaType, content);
	    }

	    @Override
	    protected Request toRequest(RequestBody body)
	    {
	    	// post replaces the method and body on the shared builder, so rebuilding for a retry
	    	// does not stack bodies.
	    	return requestBuilder.post(body).build();
	    }

	
}
