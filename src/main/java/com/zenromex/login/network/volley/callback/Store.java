package com.zenromex.login.network.volley.callback;

import com.zenromex.login.network.volley.VolleyRequest;

/**
 * <p>描述：缓存存储接口类</p>
 */
public interface Store<T> {

    /**
     * 读取缓存
     * @param request   网络请求实体{@link VolleyRequest}
     * @return  T泛型
     */
    T read(VolleyRequest<?> request);


    /**
     * 写入缓存
     *
     * @param request   网络请求实体{@link VolleyRequest}
     * @param data      缓存内容数据
     */
    void write(VolleyRequest<?> request, T data);
}
