/*
 * Background thread that takes requests from the network queue one at a time. It runs each through
 * a RequestExecutor with the shared cache handler and delivery. NETWORK_THEN_CACHE requests are
 * then passed on to the cache queue.
 */
package com.zenromex.login.network.volley;

import com.zenromex.login.network.volley.callback.RequestHandler;
import com.zenromex.login.network.volley.callback.ResponseCallback2;

import java.util.concurrent.BlockingQueue;

public class NetworkDispatcher extends Thread {

    private final BlockingQueue<VolleyRequest<?>> requestQueue;

    private final BlockingQueue<VolleyRequest<?>> cacheQueue;

    private final RequestHandler cache;

    private final ResponseCallback2 delivery;

    private volatile boolean running = false;

    public NetworkDispatcher(final BlockingQueue<VolleyRequest<?>> requestQueue,
                             final BlockingQueue<VolleyRequest<?>> cacheQueue,
                             final RequestHandler cache,
                             final ResponseCallback2 delivery) {
        this.requestQueue = requestQueue;
        this.cacheQueue = cacheQueue;
        this.cache = cache;
        this.delivery = delivery;
    }

    /**
     * Sets the flag and interrupts a blocking take(). run returns only when an interrupt arrives
     * with the flag set; an interrupt without it is swallowed and the loop keeps taking requests.
     */
    public void quit() {
        running = true;
        interrupt();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            try {

                // Blocks until a request is queued.
                VolleyRequest request = requestQueue.take();

                new RequestExecutor<>(
                        delivery, cache, false).execute(request);

                if (request.requestManner == VolleyRequest.RequestManner.NETWORK_THEN_CACHE) {
                    // The request enters the cache queue only after its network pass has run; put
                    // blocks if a bounded queue is full.
                    cacheQueue.put(request);
                }

            } catch (InterruptedException e) {
                if (running) {
                    return;
                }
            }
        }
    }

}
