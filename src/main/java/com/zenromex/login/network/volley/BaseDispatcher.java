/*
 * Routes a request's outcome to a ResponseCallback2 and logs it with a "network" or "cache" label.
 * Callers use checkRequestReady and isRequestCanceled as gates before delivering. Both gates call
 * request.finish() when they stop a request. On success, deliverSuccess reports the supplier
 * instead of a state.
 */
package com.zenromex.login.network.volley;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.volley.callback.ResponseCallback2;

/**
 * description：Dispatcher 将请求的结果交给 delivery 分发，并记录日志。
 */
public class BaseDispatcher<T extends LetvBaseBean> {


    private final VolleyResponse.ResponseSupplier supplier;

    private final ResponseCallback2 delivery;

    private final String sourceName;

    /**
     * Both arguments are required: the checks throw NullPointerException after the fields are
     * assigned, so no instance escapes. Any supplier other than NETWORK is labelled "cache".
     */
    public BaseDispatcher(VolleyResponse.ResponseSupplier supplier, ResponseCallback2 delivery) {
        this.supplier = supplier;
        this.delivery = delivery;
        if (supplier == null)
            throw new NullPointerException("ResponseSupplier in BaseDispatcher is Null");
        if (delivery == null)
            throw new NullPointerException("ResponseDelivery in BaseDispatcher is Null");
        this.sourceName = (supplier == VolleyResponse.ResponseSupplier.NETWORK) ? "network" : "cache";
    }

    /**
     * A null request is ignored without logging; otherwise the callback runs before the log line
     * is written.
     */
    void deliverCacheResponse(final VolleyRequest<?> request, final VolleyResponse.CacheResponseState state) {
        if (request == null) return;
        delivery.onCacheResponse(request, state);
        Logger.log("api_result", "from " + sourceName + " error:" + request.getDescription());
    }

    void deliverNetworkResponse(final VolleyRequest<?> request, final VolleyResponse.NetworkResponseState state) {
        if (request == null) return;
        delivery.onNetworkResponse(request, state);
        Logger.log("api_result", "from " + sourceName + " error:" + request.getDescription());
    }

    /**
     * A request that fails its pre-check receives PRE_FAIL and is then finished, so callers should
     * stop when this returns false; a null request returns false without any delivery.
     */
    boolean checkRequestReady(final VolleyRequest<?> request) {
        if (request == null) return false;
        if (!request.isPreCheckPassed()) {
            deliverNetworkResponse(request, VolleyResponse.NetworkResponseState.PRE_FAIL);
            request.finish();
            return false;
        }
        return true;
    }

    /**
     * True only when the request and the response both exist and the response's valid flag is set.
     */
    boolean isResponseValid(final VolleyRequest<?> request, final VolleyResponse response) {
        return request != null && response != null && response.valid;
    }

    /**
     * A null request counts as canceled. A canceled request is finished here, so the caller needs
     * no separate finish.
     */
    boolean isRequestCanceled(final VolleyRequest<?> request) {
        if (request == null) return true;
        if (request.isCanceled()) {
            request.finish();
            return true;
        }
        return false;
    }

    /**
     * Passes the supplier rather than a state, which tells the callback which source produced the
     * successful result.
     */
    void deliverSuccess(final VolleyRequest<?> request) {
        if (request == null) return;

        delivery.onResponseSupplier(request, supplier);
        Logger.log("api_result", "from " + sourceName + " success:" + request.getDescription());
    }

}
