package com.zenromex.login.network.volley;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenromex.login.network.util.StatusFormatter;
import com.zenromex.login.network.volley.VolleyRequest.RequestManner;
import com.zenromex.login.network.volley.cache.NullStore;
import com.zenromex.login.network.volley.callback.RequestHandler;
import com.zenromex.login.network.volley.callback.ResponseCallback2;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests are routed into one of three queues. Nothing is processed until start() creates the
 * dispatcher threads.
 */
public class RequestQueue {

  /** The network dispatchers. */
  private NetworkDispatcher[] networkDispatchers;

  /** The cache dispatchers. */
  private AlarmEvent[] cacheDispatchers;

  /**
   * Used for generating monotonically-increasing sequence numbers for requests.
   */
  private AtomicInteger sequenceGenerator = new AtomicInteger();

  /**
   * The set of all requests currently being processed by this RequestQueue. A Request will be
   * in this set if it is waiting in any queue or currently being processed by any dispatcher.
   */
  private final Set<VolleyRequest<?>> currentRequests = new HashSet<>();

  /**
   * 缓存请求队列
   */
  private final PriorityBlockingQueue<VolleyRequest<?>> cacheQueue =
      new PriorityBlockingQueue<>();

  /** 联网请求队列 */
  private final PriorityBlockingQueue<VolleyRequest<?>> networkQueue =
      new PriorityBlockingQueue<>();

  /**
   * 只走网络的请求队列
   */
  private final PriorityBlockingQueue<VolleyRequest<?>> networkOnlyQueue =
      new PriorityBlockingQueue<>();

  /** 处理networkOnlyQueue的分发线程 **/
  private NetworkDispatcher noCacheDispatcher;
  /** networkQueue使用的HTTP栈 **/
  private final RequestHandler httpStack;
  /** networkOnlyQueue使用的HTTP栈 **/
  private final RequestHandler noCacheHttpStack;
  /** Response delivery mechanism. */
  private final ResponseCallback2 responseDelivery;

  /**
   * Creates the worker pool. Processing will not begin until {@link #start()} is called.
   *
   * @param httpStack
   * HTTP stack to be used
   * @param noCacheHttpStack
   * HTTP stack for requests that only go to the network
   */
  public RequestQueue(RequestHandler httpStack, RequestHandler noCacheHttpStack) {
    // The defaults are 5 network and 3 cache dispatchers. Together with the single no-cache
    // dispatcher, that makes nine threads after start().
    this(httpStack, noCacheHttpStack, 5, 3);
  }

  /**
   * Creates the worker pool. Processing will not begin until {@link #start()} is called.
   *
   * @param httpStack
   * HTTP stack to be used
   * @param noCacheHttpStack
   * HTTP stack for requests that only go to the network
   * @param networkThreadPoolSize
   * Number of network dispatcher threads to create
   * @param cacheThreadPoolSize
   * Number of cache dispatcher threads to create
   */
  public RequestQueue(RequestHandler httpStack, RequestHandler noCacheHttpStack,
      int networkThreadPoolSize,
      int cacheThreadPoolSize) {
    // Responses are posted through a Handler on the main thread.
    this(httpStack, noCacheHttpStack, networkThreadPoolSize, cacheThreadPoolSize,
        new ExecutorDelivery(new Handler(Looper.getMainLooper())));
  }

  /**
   * Creates the worker pool. Processing will not begin until {@link #start()} is called.
   *
   * @param httpStack
   * HTTP stack to be used
   * @param noCacheHttpStack
   * HTTP stack for requests that only go to the network
   * @param networkThreadPoolSize
   * Number of network dispatcher threads to create
   * @param cacheThreadPoolSize
   * Number of cache dispatcher threads to create
   * @param delivery
   * A ResponseDelivery interface for posting responses and errors
   */
  public RequestQueue(RequestHandler httpStack, RequestHandler noCacheHttpStack,
      int networkThreadPoolSize, int cacheThreadPoolSize, ResponseCallback2 delivery) {
    this.httpStack = httpStack;
    this.noCacheHttpStack = noCacheHttpStack;
    this.networkDispatchers = new NetworkDispatcher[networkThreadPoolSize];
    this.cacheDispatchers = new AlarmEvent[cacheThreadPoolSize];
    this.responseDelivery = delivery;
  }

  /**
   * Gets a sequence number.
   */
  private int nextSequence() {
    return sequenceGenerator.incrementAndGet();
  }

  /**
   * 判断url是否为空
   */
  private boolean isUrlEmpty(VolleyRequest<?> request) {
    return !StatusFormatter.hasContent(request.getUrl());
  }

  /**
   * Adds a Request to the dispatch queue.
   *
   * @param request
   * The request to service
   * @return The passed-in request
   */
  public VolleyRequest<?> add(VolleyRequest<?> request) {
    // Tag the request as belonging to this queue and add it to the set of current requests.
    if (!request.isPrepared()) {
      // prepare() runs only if it has not run yet, before the request is tracked and routed.
      request.prepare();
    }
    request.setRequestQueue(this);
    // The request is tracked before it is queued, so cancelAll can reach it as soon as a
    // dispatcher takes it.
    synchronized (currentRequests) {
      currentRequests.add(request);
    }

    // Process requests in the order they are added.
    request.setSequence(nextSequence());

    // An empty URL sends the request to networkOnlyQueue with NullStore and forces NETWORK_ONLY.
    // Otherwise NETWORK_ONLY and NETWORK_THEN_CACHE go to networkQueue, and every other manner
    // goes to cacheQueue.
    Queue<VolleyRequest<?>> queue = networkOnlyQueue;
    if (isUrlEmpty(request)) {
      // 放入networkOnlyQueue, 只走网络且不使用存储
      request.setRequestManner(RequestManner.NETWORK_ONLY);
      request.setStore(new NullStore());
    } else {
      queue = request.requestManner == RequestManner.NETWORK_ONLY
          || request.requestManner == RequestManner.NETWORK_THEN_CACHE ? networkQueue : cacheQueue;
    }
    queue.add(request);
    return request;
  }

  /**
   * Starts the dispatchers in this queue.
   */
  public void start() {
    // Make sure any currently running dispatchers are stopped.
    stop();

    // Create cache dispatchers (and corresponding threads) up to the pool size.
    for (int i = 0; i < cacheDispatchers.length; i++) {
      // Each start() builds new dispatcher objects and threads. The previous ones are only quit,
      // not reused.
      AlarmEvent cacheDispatcher =
          new AlarmEvent(cacheQueue, networkQueue, responseDelivery);
      cacheDispatchers[i] = cacheDispatcher;
      cacheDispatcher.start();
    }

    // Create network dispatchers (and corresponding threads) up to the pool size.
    for (int i = 0; i < networkDispatchers.length; i++) {
      NetworkDispatcher networkDispatcher =
          new NetworkDispatcher(networkQueue, cacheQueue, httpStack, responseDelivery);
      networkDispatchers[i] = networkDispatcher;
      networkDispatcher.start();
    }

    // A single dispatcher serves networkOnlyQueue with noCacheHttpStack.
    noCacheDispatcher =
        new NetworkDispatcher(networkOnlyQueue, cacheQueue, noCacheHttpStack, responseDelivery);
    noCacheDispatcher.start();
  }

  /**
   * 请求过滤器, 用于{@link RequestQueue#cancelAll(RequestFilter)}决定哪些请求被取消
   * 也可使用
   * {@link RequestQueue#cancelAll(String)}
   */
  public static interface RequestFilter {
    public boolean apply(VolleyRequest<?> request);
  }

  /**
   * 取消所有符合过滤条件的请求, filter为null时取消全部请求<br>
   *
   * @param filter
   * 用户定义的取消策略
   */
  public void cancelAll(RequestFilter filter) {
    synchronized (currentRequests) {
      for (VolleyRequest<?> request : currentRequests) {
        // A null filter cancels every tracked request. cancel() runs while currentRequests is
        // locked and iterated, so it must not remove the request from that set on this thread.
        if (filter == null || filter.apply(request)) {
          request.cancel();
        }
      }
    }
  }

  /**
   * 通过标识取消指定的请求
   *
   * @param tag
   * 请求的标识
   */
  public void cancelAll(final String tag) {
    // A null or empty tag cancels nothing, unlike a null filter, which cancels everything.
    if (TextUtils.isEmpty(tag)) {
      return;
    }

    cancelAll(new RequestFilter() {
      @Override
      public boolean apply(VolleyRequest<?> request) {
        return TextUtils.equals(request.getTag(), tag);
      }
    });
  }

  /**
   * Stops the cache and network dispatchers.
   */
  public void stop() {
    // Slots are null before the first start() and are skipped.
    for (int i = 0; i < cacheDispatchers.length; i++) {
      if (cacheDispatchers[i] != null) {
        cacheDispatchers[i].quit();
      }
    }

    for (int i = 0; i < networkDispatchers.length; i++) {
      if (networkDispatchers[i] != null) {
        networkDispatchers[i].quit();
      }
    }
    if (noCacheDispatcher != null) {
      noCacheDispatcher.quit();
    }

  }

  /**
   * Indicates that processing of the given request has finished.
   */
  public void finish(VolleyRequest<?> request) {
    // Remove from the set of requests currently being processed.
    synchronized (currentRequests) {
      // A request that is never finished stays in currentRequests and keeps being matched by
      // cancelAll.
      currentRequests.remove(request);
    }

  }
}
