package com.zenromex.login.network.volley.callback;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;

/**
 * <p>描述：网络请求结果响应监听</p>
 */
public interface ResponseListener<T extends LetvBaseBean> {

    /**
     * 缓存结果处理完成后的回调
     *
     * @param request        请求实体{@link VolleyRequest}
     * @param result         缓存转化后的结果{@link LetvBaseBean}
     * @param cache          缓存配置信息体{@link UrlConfigBean}
     * @param resposneState  缓存结果转换状态{@link VolleyResponse.CacheResponseState}
     */
    void onCacheResponse(VolleyRequest<T> request,
                         T result,
                         UrlConfigBean cache,
                         VolleyResponse.CacheResponseState resposneState);

    /**
     * 网络请求结果转换完成后的回调
     *
     * @param request        请求实体{@link VolleyRequest}
     * @param result         网络请求转化后的结果{@link LetvBaseBean}
     * @param cache          缓存配置信息体{@link UrlConfigBean}
     * @param resposneState  网络结果转换状态{@link VolleyResponse.NetworkResponseState}
     */
    void onNetworkResponse(VolleyRequest<T> request,
                           T result,
                           UrlConfigBean cache,
                           VolleyResponse.NetworkResponseState resposneState);


    /**
     * 网络请求错误时的回调
     *
     * @param request    请求实体{@link VolleyRequest}
     * @param errorMsg   错误信息
     */
    void onError(VolleyRequest<T> request,String errorMsg );

}
