/*
 * A background thread takes requests one at a time from the cache queue. For each one it loads the
 * stored value through the request's Store and parses it as a CACHE response. It then hands the
 * request to the ResponseCallback2: onResponseSupplier when a result was produced, onCacheResponse
 * with the failure state otherwise. Canceled requests are finished and skipped without touching
 * storage. The loop runs until quit both sets the flag and interrupts a blocked take.
 */
package com.zenromex.login.network.volley;

import android.text.TextUtils;

import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.volley.callback.ResponseCallback2;
import com.zenromex.login.network.volley.callback.Store;

import java.util.concurrent.BlockingQueue;

/**
 * 缓存分发线程: 从cacheQueue取请求, 读取其存储并解析, 将结果交给delivery
 */
public class AlarmEvent extends Thread {

    private final BlockingQueue<VolleyRequest<?>> cacheQueue;

    private final BlockingQueue<VolleyRequest<?>> networkQueue;

    private final ResponseCallback2 delivery;

    /**
     * Volatile so that a value written by quit on another thread is seen here once the interrupted
     * take returns.
     */
    private volatile boolean quit = false;

    public AlarmEvent(BlockingQueue<VolleyRequest<?>> cacheQueue,
                      BlockingQueue<VolleyRequest<?>> networkQueue,
                      ResponseCallback2 delivery) {
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
        this.delivery = delivery;
    }

    public void quit() {
        quit = true;
        // The flag is set before the interrupt so that the catch block in run already sees quit as
        // true and returns instead of waiting again.
        interrupt();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            VolleyRequest<?> request;
            try {
                request = cacheQueue.take();
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
                // An interrupt without quit set is treated as spurious, and the thread goes back
                // to waiting on the queue.
                continue;
            }
            if (request.isCanceled()) {
                request.finish();
                continue;
            }
            VolleyResponse.CacheResponseState state = readCache(request);
            // Only SUCCESS goes to onResponseSupplier; ERROR is passed on to onCacheResponse so
            // the listener can decide what comes next.
            if (state == VolleyResponse.CacheResponseState.SUCCESS) {
                delivery.onResponseSupplier(request, VolleyResponse.ResponseSupplier.CACHE);
            } else {
                delivery.onCacheResponse(request, state);
            }
        }
    }

    /**
     * 读取并解析缓存, 成功返回SUCCESS, 否则ERROR
     */
    private VolleyResponse.CacheResponseState readCache(VolleyRequest<?> request) {
        try {
            Store<?> store = request.getStore();
            Object cached = store.read(request);
            // Only a non-empty String counts as a stored value. For example, a store that returns
            // null, "" or a non-String object yields ERROR without parse being called.
            if (!(cached instanceof String) || TextUtils.isEmpty((String) cached)) {
                return VolleyResponse.CacheResponseState.ERROR;
            }
            request.parse(new VolleyResponse((String) cached, VolleyResponse.ResponseSupplier.CACHE),
                    VolleyResponse.ResponseSupplier.CACHE);
            // Parsing with supplier CACHE makes getResult return cacheData, so success here means
            // parseResponse assigned a non-null cacheData.
            return request.getResult() != null ? VolleyResponse.CacheResponseState.SUCCESS
                    : VolleyResponse.CacheResponseState.ERROR;
        } catch (Exception e) {
            // Any exception from the store or the parser is logged and reported as ERROR, so the
            // thread never dies on a bad entry.
            Logger.log("volley", "cache error: " + request.getDescription() + " " + e.getMessage());
            return VolleyResponse.CacheResponseState.ERROR;
        }
    }
}
