/*
 * Implements every ResponseListener callback with an empty body. It can be passed wherever a
 * listener is required but nothing should happen on cache results, network results or errors.
 */
package com.zenromex.login.network.volley.cache;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.callback.ResponseListener;

/**
 * <p>描述：空监听器实现类</p>
 */
public class NoOpResponseListener<T extends LetvBaseBean> implements ResponseListener<T> {
    /**
     * Cache results and their state are dropped.
     */
    @Override
    public void onCacheResponse(VolleyRequest<T> request, T result, UrlConfigBean cache, VolleyResponse.CacheResponseState resposneState) {
        // 不需要做任何事情的实现类
    }

    @Override
    public void onNetworkResponse(VolleyRequest<T> request, T result, UrlConfigBean cache, VolleyResponse.NetworkResponseState resposneState) {
        // 不需要做任何事情的实现类
    }

    /**
     * Errors are ignored, so no message reaches the caller.
     */
    @Override
    public void onError(VolleyRequest<T> request, String errorMsg) {
        // 不需要做任何事情的实现类
    }
}
