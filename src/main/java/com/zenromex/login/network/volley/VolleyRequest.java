/*
 * Describes one HTTP call and carries it through queueing, parsing and delivery. Chained setters
 * fill url, params, files, store, parser and listener. getRequestUrl and getBody turn params into
 * a URL-encoded query for an explicit GET or into a form body otherwise. prepare clears earlier
 * results before a send. parse runs the subclass's parseResponse and records whether the response
 * came from the cache, which decides whether getResult returns networkData or cacheData.
 * setNetworkResponseState and setCacheResponseState then pass that result and meta to the
 * listener.
 */
package com.zenromex.login.network.volley;

import android.text.TextUtils;

import com.zenromex.login.network.bean.FileUploadBean;
import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.parser.AbstractResponseParser;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.volley.callback.ResponseListener;
import com.zenromex.login.network.volley.callback.Store;
import com.zenromex.login.network.volley.cache.DiskStore;
import com.zenromex.login.network.volley.exception.DataIsErrException;
import com.zenromex.login.network.volley.exception.DataIsNullException;
import com.zenromex.login.network.volley.exception.DataNoUpdateException;
import com.zenromex.login.network.volley.exception.JsonCanNotParseException;
import com.zenromex.login.network.volley.exception.ParseException;
import com.zenromex.login.network.volley.exception.TokenLoseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求实体: url, 参数, 请求方式, 存储, 解析器与结果监听
 */
public abstract class VolleyRequest<T extends LetvBaseBean> implements Comparable<VolleyRequest<T>> {

    /** 请求方式 */
    public enum RequestManner {
        /**
         * canFallback accepts only CACHE_THEN_NETROWK, and fallback switches the request to
         * CACHE_ONLY.
         */
        NETWORK_ONLY, CACHE_ONLY, CACHE_THEN_NETROWK, NETWORK_THEN_CACHE, CACHE_FAIL_THEN_NETWORK
    }

    /** HTTP方法, DEFAULT时有参数走POST, 否则GET */
    public enum HttpRequestMethod {
        GET, POST, DEFAULT
    }

    /** 请求统计信息 */
    public static class Statistics {
        public int statusCode;
        public String serverDate;
        public final String[] values = new String[4];

        /**
         * An index outside 0..3 is ignored, because values has four slots.
         */
        public void setValue(int index, String value) {
            if (index >= 0 && index < values.length) {
                values[index] = value;
            }
        }
    }

    private static final String PARAMS_ENCODING = "UTF-8";

    /**
     * meta.url always mirrors url, as "" when url is null, and meta is passed to the listener on
     * every delivery.
     */
    public final UrlConfigBean meta = new UrlConfigBean();
    public final Statistics statistics = new Statistics();
    public int timeout = 15000;
    public Map<String, String> headers = new HashMap<>();
    public HttpRequestMethod httpMethod = HttpRequestMethod.DEFAULT;
    public RequestManner requestManner = RequestManner.NETWORK_ONLY;

    protected AbstractResponseParser<T, ?> parser;
    /**
     * networkData and cacheData are assigned only by the subclass's parseResponse; prepare resets
     * both to null.
     */
    protected T networkData;
    protected T cacheData;

    private String url;
    private String tag;
    private Map<String, String> params;
    private List<FileUploadBean> files;
    private Store<?> store;
    private ResponseListener<T> listener;
    private RequestQueue requestQueue;
    private int sequence;
    private boolean prepared;
    private boolean canceled;
    private boolean failed;
    private boolean fallbackDone;
    private boolean cacheHit;
    private boolean cacheChange;
    /**
     * Starts true, so getResult returns networkData until a cache response has been parsed.
     */
    private boolean lastFromNetwork = true;

    /** 发送请求 */
    public abstract VolleyRequest<T> send();

    /** 子类实现的数据解析 */
    protected abstract void parseResponse(VolleyResponse response, VolleyResponse.ResponseSupplier supplier)
            throws DataIsErrException, DataIsNullException, DataNoUpdateException, JsonCanNotParseException, ParseException;

    // ============================ 构建 ============================

    public VolleyRequest<T> setUrl(String url) {
        this.url = url;
        this.meta.url = url == null ? "" : url;
        return this;
    }

    public VolleyRequest<T> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public VolleyRequest<T> setManner(RequestManner manner) {
        this.requestManner = manner;
        return this;
    }

    public void setRequestManner(RequestManner manner) {
        this.requestManner = manner;
    }

    public VolleyRequest<T> setStore(Store<?> store) {
        this.store = store;
        return this;
    }

    public VolleyRequest<T> setParser(AbstractResponseParser<T, ?> parser) {
        this.parser = parser;
        return this;
    }

    public VolleyRequest<T> setListener(ResponseListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public VolleyRequest<T> setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Creates the map on first use. After setParams, the caller's map itself is the one that
     * receives these entries.
     */
    public VolleyRequest<T> addParams(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
        return this;
    }

    public VolleyRequest<T> addFile(FileUploadBean file) {
        if (files == null) {
            files = new ArrayList<>();
        }
        files.add(file);
        return this;
    }

    public VolleyRequest<T> setHttpMethod(HttpRequestMethod method) {
        this.httpMethod = method;
        return this;
    }

    // ============================ 属性 ============================

    public String getUrl() {
        return url;
    }

    /** 实际请求的地址(GET时带参数) */
    public String getRequestUrl() {
        if (httpMethod == HttpRequestMethod.GET && params != null && !params.isEmpty() && url != null) {
            String query = encodeParams();
            return url + (url.contains("?") ? "&" : "?") + query;
        }
        return url;
    }

    public String getTag() {
        return tag;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public List<FileUploadBean> getFiles() {
        return files;
    }

    public Store<?> getStore() {
        if (store == null) {
            // 未指定存储时使用磁盘存储
            store = new DiskStore();
        }
        return store;
    }

    public String getDescription() {
        return "tag=" + tag + " url=" + url;
    }

    public byte[] getBody() {
        // No params means no body. Null is also returned if UTF-8 encoding fails.
        if (params == null || params.isEmpty()) {
            return null;
        }
        try {
            return encodeParams().getBytes(PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + PARAMS_ENCODING;
    }

    private String encodeParams() {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow the map's iteration order, which a HashMap does not fix. A null value
            // encodes as empty: {k: null} gives "k=".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), PARAMS_ENCODING)).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), PARAMS_ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    // ============================ 队列 ============================

    public boolean isPrepared() {
        return prepared;
    }

    /** 发送前的准备: 清除上次的结果 */
    public void prepare() {
        // fallbackDone, cacheHit and cacheChange are kept, so a request that has already fallen
        // back stays marked as such across later sends.
        prepared = true;
        canceled = false;
        failed = false;
        networkData = null;
        cacheData = null;
    }

    public void setRequestQueue(RequestQueue queue) {
        this.requestQueue = queue;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /** 再次放入队列 */
    public void start() {
        if (requestQueue != null) {
            requestQueue.add(this);
        } else {
            // Without an attached queue, the request goes to the shared VolleyManager.
            VolleyManager.getInstance().addRequest(this);
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void finish() {
        // Without an attached queue there is nothing to release, and finish does nothing.
        if (requestQueue != null) {
            requestQueue.finish(this);
        }
    }

    public boolean isPreCheckPassed() {
        return true;
    }

    // ============================ 解析 ============================

    public void parse(VolleyResponse response, VolleyResponse.ResponseSupplier supplier)
            throws DataIsErrException, DataIsNullException, DataNoUpdateException, JsonCanNotParseException,
            ParseException, TokenLoseException {
        // Any supplier other than CACHE marks networkData as the current result. The flag is set
        // before parsing, so it stays changed even if parseResponse throws.
        lastFromNetwork = supplier != VolleyResponse.ResponseSupplier.CACHE;
        if (supplier == VolleyResponse.ResponseSupplier.CACHE) {
            T old = cacheData;
            parseResponse(response, supplier);
            cacheHit = cacheData != null;
            // cacheHit is true whenever cacheData is non-null after parsing, even if it was
            // already set. cacheChange compares references: it is true only if parseResponse
            // assigned a different object. For example, the first cache parse after prepare goes
            // from null to a bean. If parseResponse throws, neither flag is updated.
            cacheChange = old != cacheData;
        } else {
            parseResponse(response, supplier);
        }
    }

    public T getResult() {
        return lastFromNetwork ? networkData : cacheData;
    }

    /** 服务端返回的错误码 */
    public int getPageSize() {
        // Returns the parser's getStatus value, or 0 when no parser is set.
        return parser == null ? 0 : parser.getStatus();
    }

    public boolean getCacheHit() {
        return cacheHit;
    }

    public boolean getCacheChange() {
        return cacheChange;
    }

    public void markFailed() {
        failed = true;
    }

    public boolean isFailed() {
        return failed;
    }

    public String getErrorMessage() {
        return parser == null ? null : parser.getMessage();
    }

    public boolean hasErrorMessage() {
        // False both when there is no parser and when its message is empty.
        return !TextUtils.isEmpty(getErrorMessage());
    }

    /** 网络失败时改读缓存(只一次), 仅限先走缓存再走网络的请求 */
    public boolean canFallback() {
        return requestManner == RequestManner.CACHE_THEN_NETROWK;
    }

    public boolean isFallbackDone() {
        return fallbackDone;
    }

    public void fallback() {
        // Switching to CACHE_ONLY makes canFallback return false from now on, so start requeues
        // the request for a single cache read.
        fallbackDone = true;
        setRequestManner(RequestManner.CACHE_ONLY);
        start();
    }

    // ============================ 分发 ============================

    public void setNetworkResponseState(VolleyResponse.NetworkResponseState state) {
        if (listener == null) {
            return;
        }
        // Data is passed only on SUCCESS; every other state sends null. onError comes after
        // onNetworkResponse, and only when the parser holds a non-empty message.
        T data = state == VolleyResponse.NetworkResponseState.SUCCESS ? networkData : null;
        listener.onNetworkResponse(this, data, meta, state);
        if (state != VolleyResponse.NetworkResponseState.SUCCESS && hasErrorMessage()) {
            listener.onError(this, getErrorMessage());
        }
    }

    public void setCacheResponseState(VolleyResponse.CacheResponseState state) {
        if (listener == null) {
            return;
        }
        // cacheData is passed only for SUCCESS, so ERROR and IGNORE deliver null data.
        listener.onCacheResponse(this, state == VolleyResponse.CacheResponseState.SUCCESS ? cacheData : null, meta, state);
    }

    public boolean shouldReport() {
        return failed;
    }

    public void report() {
        Logger.log("volley", "request failed: " + getDescription() + " status=" + statistics.statusCode);
    }

    @Override
    public int compareTo(VolleyRequest<T> other) {
        // Orders requests by ascending sequence; for example, sequence 3 against 7 gives -4, so 3
        // comes first.
        return sequence - other.sequence;
    }
}
