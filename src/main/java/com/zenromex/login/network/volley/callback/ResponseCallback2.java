package com.zenromex.login.network.volley.callback;

import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;

/**
 * <p>描述：网络请求回调接口</p>
 */
public interface ResponseCallback2 {

    /**
     * 提供自定义数据载体的Supplier接口实现类
     * @param request   请求实体{@link VolleyRequest}
     * @param supplier  提供数据的载体{@link VolleyResponse.ResponseSupplier}
     */
    void onResponseSupplier(VolleyRequest<?> request, VolleyResponse.ResponseSupplier supplier);

    /**
     * 缓存结果处理完成后的回调
     *
     * @param request        请求实体{@link VolleyRequest}
     * @param resposneState  缓存结果转换状态{@link VolleyResponse.CacheResponseState}
     */
    void onCacheResponse(VolleyRequest<?> request,VolleyResponse.CacheResponseState resposneState);

    /**
     * 网络请求结果转换完成后的回调
     *
     * @param request        请求实体{@link VolleyRequest}
     * @param resposneState  网络结果转换状态{@link VolleyResponse.NetworkResponseState}
     */
    void onNetworkResponse(VolleyRequest<?> request,VolleyResponse.NetworkResponseState resposneState);

}
