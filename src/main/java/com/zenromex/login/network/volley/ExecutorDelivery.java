/*
 * Moves request results onto the thread that owns the given Handler. On that thread it decides, by
 * the request's manner, whether to report, start a network fetch or finish the request. Each
 * callback packs the request, the source of the result (cache or network) and that source's state
 * into a DeliveryRunnable, with the other state set to IGNORE. The runnable records the state on
 * the request and may restart it for the network leg. It then finishes the request when this
 * delivery ends that manner.
 */
package com.zenromex.login.network.volley;

import android.os.Handler;

import com.zenromex.login.network.volley.callback.ResponseCallback2;

import java.util.concurrent.Executor;

public class ExecutorDelivery implements ResponseCallback2 {

    /**
     * Every task is posted to the handler, so run() executes on the handler's looper thread, not
     * on the caller's thread.
     */
    private final Executor executor;

    public ExecutorDelivery(final Handler handler) {
        this.executor = new Executor() {

            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }

        };
    }

    @Override
    public void onCacheResponse(VolleyRequest<?> r, VolleyResponse.CacheResponseState state) {
        executor.execute(new DeliveryRunnable(r, VolleyResponse.ResponseSupplier.CACHE, state));
    }

    @Override
    public void onNetworkResponse(VolleyRequest<?> r, VolleyResponse.NetworkResponseState state) {
        executor.execute(new DeliveryRunnable(r, VolleyResponse.ResponseSupplier.NETWORK, state));
    }

    /**
     * Used when only the supplier is known: the delivery counts as a success for that supplier.
     * NETWORK maps to NetworkResponseState.SUCCESS and any other supplier to
     * CacheResponseState.SUCCESS.
     */
    @Override
    public void onResponseSupplier(VolleyRequest<?> r, VolleyResponse.ResponseSupplier supplier) {
        if(supplier == VolleyResponse.ResponseSupplier.NETWORK) {
            executor.execute(new DeliveryRunnable(r, supplier, VolleyResponse.NetworkResponseState.SUCCESS));
        } else {
            executor.execute(new DeliveryRunnable(r, supplier, VolleyResponse.CacheResponseState.SUCCESS));
        }
    }

    private class DeliveryRunnable implements Runnable {
        private final VolleyRequest<?> request;

        private final VolleyResponse.ResponseSupplier supplier;

        private final VolleyResponse.NetworkResponseState networkState;

        private final VolleyResponse.CacheResponseState cacheState;

        public DeliveryRunnable(VolleyRequest<?> r, VolleyResponse.ResponseSupplier supplier, VolleyResponse.CacheResponseState state) {
            this(r, supplier, VolleyResponse.NetworkResponseState.IGNORE, state);
        }

        public DeliveryRunnable(VolleyRequest<?> r, VolleyResponse.ResponseSupplier supplier, VolleyResponse.NetworkResponseState state) {
            this(r, supplier, state, VolleyResponse.CacheResponseState.IGNORE);
        }

        public DeliveryRunnable(VolleyRequest<?> r, VolleyResponse.ResponseSupplier supplier, VolleyResponse.NetworkResponseState networkState,
                                VolleyResponse.CacheResponseState cacheState) {
            this.request = r;
            this.supplier = supplier;
            this.networkState = networkState;
            this.cacheState = cacheState;
        }

        /**
         * Returns true when the request should be finished after this delivery. A network result
         * ends CACHE_THEN_NETROWK, NETWORK_ONLY and CACHE_FAIL_THEN_NETWORK requests; a cache
         * result ends CACHE_ONLY and NETWORK_THEN_CACHE requests. It reads the request's current
         * manner, which run() may already have changed.
         */
        private boolean shouldRedeliver() {
            boolean shouldRedeliver = false;
            VolleyRequest.RequestManner manner = request.requestManner;
            if(this.supplier == VolleyResponse.ResponseSupplier.NETWORK) {
                if(manner == VolleyRequest.RequestManner.CACHE_THEN_NETROWK) {
                    shouldRedeliver = true;
                }
                if(manner == VolleyRequest.RequestManner.NETWORK_ONLY) {
                    shouldRedeliver = true;
                }
                if (manner == VolleyRequest.RequestManner.CACHE_FAIL_THEN_NETWORK) {
                    shouldRedeliver = true;
                }
            } else {
                if(manner == VolleyRequest.RequestManner.CACHE_ONLY) {
                    shouldRedeliver = true;
                }
                if (manner == VolleyRequest.RequestManner.NETWORK_THEN_CACHE) {
                    shouldRedeliver = true;
                }
            }
            return shouldRedeliver;
        }

        @Override
        public void run() {
            if (request == null) {
                return;
            }
            if (request.isCanceled()) {
                request.finish();
                return;
            }

            if (this.supplier == VolleyResponse.ResponseSupplier.NETWORK) {
                request.setNetworkResponseState(networkState);
                if (request.shouldReport()) {
                    request.report();
                }

            } else {
                request.setCacheResponseState(cacheState);
                // Trace for CACHE_THEN_NETROWK: the cache delivery switches the manner to
                // NETWORK_ONLY and starts the request again. shouldRedeliver then sees a cache
                // supplier with NETWORK_ONLY and does not finish it. The later network delivery
                // matches NETWORK_ONLY and finishes it.
                if (request.requestManner == VolleyRequest.RequestManner.CACHE_THEN_NETROWK) {
                    // cache delivered, now fetch from the network
                    request.setRequestManner(VolleyRequest.RequestManner.NETWORK_ONLY);
                    
                    request.start();
                } else if (request.requestManner == VolleyRequest.RequestManner.CACHE_FAIL_THEN_NETWORK) {
                    // A cache hit ends the request here. On a miss the network fetch starts, and
                    // since a cache supplier with this manner fails shouldRedeliver, the request
                    // stays open until the network result arrives.
                    if (cacheState == VolleyResponse.CacheResponseState.SUCCESS) {
                        request.finish();
                        return;
                    }
                    request.start();
                }
            }

            if (shouldRedeliver()) {
                request.finish();
            }
        }
    }

}
