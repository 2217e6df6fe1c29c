/*
 * An immutable result from request execution, bundling parsed data, request meta, a network state,
 * a cache state and an error message. The two nested subclasses fix one of the states to IGNORE,
 * so each producer sets only the state it knows.
 */
package com.zenromex.login.network.volley;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.volley.VolleyResponse.CacheResponseState;
import com.zenromex.login.network.volley.VolleyResponse.NetworkResponseState;

public class ResponseWrapper<T extends LetvBaseBean> {
	/** 从网络载入的数据 */
	public final T data;
	/** 元数据 */
	public final UrlConfigBean meta;
	/** 网络请求状态 **/
	public final NetworkResponseState networkState;
	/** 缓存数据是否正常 **/
	public final CacheResponseState cacheState;
	/** 具体错误信息 **/
	public final String message;

	/**
	 * A network-side result whose cache state is always IGNORE; the three-argument form uses an
	 * empty message.
	 */
	static class ResultResponse<T extends LetvBaseBean> extends ResponseWrapper<T> {
		public ResultResponse(T data, UrlConfigBean meta, NetworkResponseState anInt) {
			super(data, meta, anInt, CacheResponseState.IGNORE, "");
		}

		public ResultResponse(T data, UrlConfigBean meta, NetworkResponseState anInt, String message) {
			super(data, meta, anInt, CacheResponseState.IGNORE, message);
		}
	}

	/**
	 * A cache-side result with network state IGNORE and an empty message.
	 */
	static class CacheOnlyResponse<T extends LetvBaseBean> extends ResponseWrapper<T> {
		public CacheOnlyResponse(T data, UrlConfigBean meta, CacheResponseState aint) {
			super(data, meta, NetworkResponseState.IGNORE, aint, "");
		}
	}

	public ResponseWrapper(T data, UrlConfigBean meta, NetworkResponseState anInt1,
			CacheResponseState anInt2, String message) {
		this.data = data;
		this.meta = meta;
		this.networkState = anInt1;
		this.cacheState = anInt2;
		this.message = message;
	}

}
