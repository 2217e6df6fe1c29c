/*
 * Self-typed base for fluent request builders: each setter stores a field and returns this cast to
 * T, so a chain such as setUrl(u).setContent(c) keeps the subclass type.
 */
package com.synenix.utils.http.request;

import java.util.Map;

public abstract class RequestBuilder<T extends RequestBuilder> {
	    protected int packId;
	    protected String url;
	    protected Object tag;
	    protected Map<String, String> params;
	    protected Map<String, String> headers;


	    public T setPackId(int packId)
	    {
	        this.packId = packId;
	        return (T) this;
	    }

	    public T setTag(Object tag)
	    {
	        this.tag = tag;
	        return (T) this;
	    }


	    public T setUrl(String url)
	    {
	        this.url = url;
	        return (T) this;
	    }

	   
}
