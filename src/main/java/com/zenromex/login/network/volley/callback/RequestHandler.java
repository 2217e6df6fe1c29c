package com.zenromex.login.network.volley.callback;

import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.exception.VolleyException;

/**
 * <p>描述：请求处理器</p>
 */
public interface RequestHandler {
    /**
     * 对请求进行处理
     * @param request 请求实体
     * @return response{@link VolleyResponse}
     */
    VolleyResponse handle(VolleyRequest<?> request) throws VolleyException;
}
