/*
 * Holds the raw text of a response together with its source; the enums name the outcomes that are
 * passed on to listeners. valid is derived only from data being non-null, so an empty string is
 * valid, while the one-argument constructor always makes an invalid response.
 */
package com.zenromex.login.network.volley;

/**
 * 网络或缓存返回的原始数据
 */
public class VolleyResponse {

    /** 数据来源 */
    public enum ResponseSupplier {
        NETWORK, CACHE
    }

    /** 缓存结果状态 */
    public enum CacheResponseState {
        SUCCESS, ERROR, IGNORE
    }

    /** 网络结果状态 */
    public enum NetworkResponseState {
        SUCCESS, NETWORK_ERROR, NETWORK_NOT_AVAILABLE, RESULT_ERROR, RESULT_NOT_UPDATE, IGNORE, PRE_FAIL, UNKONW
    }

    /** 返回的文本, 为null时无效 */
    public final String data;
    /** 数据是否可用 */
    public final boolean valid;
    /** 数据来源 */
    public final ResponseSupplier supplier;

    public VolleyResponse(ResponseSupplier supplier) {
        this(null, supplier);
    }

    public VolleyResponse(String data, ResponseSupplier supplier) {
        this.data = data;
        this.supplier = supplier;
        this.valid = data != null;
    }
}
