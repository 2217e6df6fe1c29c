package com.zenromex.login.network.volley.cache;

import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.callback.Store;

/**
 * <p>描述：不操作的数据缓存类</p>
 */
public class NullStore implements Store{

    /**
     * Reads always return null and writes are dropped, so nothing passing through this store is
     * ever cached.
     */
    @Override
    public Object read(VolleyRequest request) {
        return readString(request);
    }

    @Override
    public void write(VolleyRequest request, Object data) {
        // The cast still runs, so a non-String value throws ClassCastException even though nothing
        // is stored.
        writeString(request, (String) data);
    }


    /**
     * 将String写到 NullStore
     *
     * @param request 网络请求实体{@link VolleyRequest}
     * @param string  字符串资源
     */
    public synchronized void writeString(VolleyRequest<?> request, String string) {
        // 啥也不用干
        // Do nothing
    }

    /**
     * 从NullStore读取String
     *
     * @param request 网络请求实体{@link VolleyRequest}
     * @return 始终为null
     */
    public synchronized String readString(VolleyRequest<?> request) {
        // 啥也不用干
        // Do nothing
        return null;
    }
}
