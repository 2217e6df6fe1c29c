/*
 * Lazily creates a disk cache in the app files directory and a started RequestQueue shared across
 * the process. addRequest and cancelAll forward to that queue, creating it on first use.
 */
package com.zenromex.login.network.volley;

import com.zenromex.login.network.util.GlobalConfig;

import java.io.File;

public class VolleyManager {
  private static VolleyManager instance;
  private static RequestQueue requestQueue;
  private DiskCache cache;

  private VolleyManager() {
    File cacheDir = GlobalConfig.application.getFilesDir();
    if (cacheDir != null) {
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }
      // The size limit is 1024 * 1024 * 20 = 20,971,520 bytes.
      cache = DiskCache.open(cacheDir, 1, 1, 1024 * 1024 * 20L);
    }
  }

  public static RequestQueue getRequestQueue() {
    if (requestQueue == null) {
      requestQueue = createRequestQueue();
    }
    return requestQueue;
  }

  public static VolleyManager getInstance() {
    if (instance == null) {
      instance = new VolleyManager();
    }
    return instance;
  }

  private static RequestQueue createRequestQueue() {
    RequestQueue queue;

    HurlStack stack = new HurlStack();

    MultipartHttpStack noCacheStack = new MultipartHttpStack();
    AlarmListener httpStack = new AlarmListener(stack);
    // The multipart stack serves the queue for network-only requests, such as those with empty
    // URLs.
    AlarmListener noCacheHttpStack = new AlarmListener(noCacheStack);
    queue = new RequestQueue(httpStack, noCacheHttpStack);
    queue.start();

    return queue;
  }

  public void addRequest(VolleyRequest<?> request) {
    getRequestQueue().add(request);
  }

  /**
   * An empty tag cancels nothing.
   */
  public void cancelAll(String tag) {
    getRequestQueue().cancelAll(tag);
  }

  public DiskCache getCache() {
    return cache;
  }

}
