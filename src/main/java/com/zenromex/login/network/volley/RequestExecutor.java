/*
 * Runs one request against the network and either returns a ResultResponse (synchronous mode) or
 * delivers through the callbacks and returns null. execute checks cancellation and readiness,
 * calls the RequestHandler via performRequest and validates the response. parseResponse then
 * writes a numeric status code into request.meta.pageIndex, and handleResult switches on that
 * code. On success the result goes to the request's store before delivery. On failure the request
 * falls back when allowed and not yet done; otherwise the error state is delivered.
 */
package com.zenromex.login.network.volley;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.util.ErrorLogger;
import com.zenromex.login.network.util.NetworkUtils;
import com.zenromex.login.network.volley.VolleyResponse.NetworkResponseState;
import com.zenromex.login.network.volley.VolleyResponse.ResponseSupplier;
import com.zenromex.login.network.volley.callback.RequestHandler;
import com.zenromex.login.network.volley.callback.ResponseCallback2;
import com.zenromex.login.network.volley.callback.Store;
import com.zenromex.login.network.volley.cache.AbstractStore;
import com.zenromex.login.network.volley.cache.DiskStore;
import com.zenromex.login.network.volley.exception.DataIsErrException;
import com.zenromex.login.network.volley.exception.DataIsNullException;
import com.zenromex.login.network.volley.exception.DataNoUpdateException;
import com.zenromex.login.network.volley.exception.JsonCanNotParseException;
import com.zenromex.login.network.volley.exception.ParseException;
import com.zenromex.login.network.volley.exception.TokenLoseException;
import com.zenromex.login.network.volley.exception.VolleyException;

/**
 * 请求执行器
 */
public class RequestExecutor<T extends LetvBaseBean> extends BaseDispatcher<T> {

  /**
   * @param isSync 为true时{@link #execute(VolleyRequest)}直接返回结果, 否则通过回调分发
   */
  public RequestExecutor(ResponseCallback2 responseDelivery, RequestHandler httpStack,
      boolean isSync) {
    super(VolleyResponse.ResponseSupplier.NETWORK, responseDelivery);
    this.network = httpStack;
    this.synchronous = isSync;
  }

  /**
   * The network interface for processing requests.
   */
  private final RequestHandler network;

  /**
   * Set once at construction; decides whether handleResult and execute return a ResultResponse or
   * deliver through callbacks and return null.
   */
  private final boolean synchronous;

  /**
   * Stores the failure code in meta.pageIndex so handleResult later routes on it, then logs it
   * with the URL and meta title; a null request or exception leaves meta untouched.
   */
  private void recordError(VolleyRequest<T> request, int pageIndex, Exception e) {
    if (request == null || e == null) {
      return;
    }
    UrlConfigBean meta = request.meta;
    meta.pageIndex = pageIndex;
    ErrorLogger.log(pageIndex, e.getMessage(), request.getRequestUrl(), meta.title);
  }

  /**
   * 解析网络返回的数据并记录结果状态码, 再交给{@link #handleResult(VolleyRequest, VolleyResponse)}处理<br>
   */
  private ResponseWrapper.ResultResponse<T> parseResponse(VolleyRequest<T> request,
      VolleyResponse response) {
    UrlConfigBean meta = request.meta;
    try {
      request.parse(response, ResponseSupplier.NETWORK);

      meta.title = response.data;
      // A parse that completes without a result is treated as a data error, so it is caught below
      // and recorded as 264 instead of reaching the success code.
      if (request.getResult() == null) {
        throw new DataIsErrException();
      }
      // Reached only when parsing succeeded with a non-null result; 259 is the code handleResult
      // treats as success.
      meta.pageIndex = 259;
    } catch (ParseException e) {
      e.printStackTrace();
      recordError(request, 257, e);
    } catch (DataIsNullException e) {
      e.printStackTrace();
      recordError(request, 256, e);
    } catch (JsonCanNotParseException e) {
      e.printStackTrace();
      // Page size is copied into meta before logging in this case only.
      meta.pageSize = request.getPageSize();
      recordError(request, 263, e);
    } catch (DataIsErrException e) {
      e.printStackTrace();
      recordError(request, 264, e);
    } catch (DataNoUpdateException e) {
      e.printStackTrace();
      recordError(request, 265, e);
    } catch (TokenLoseException e) {
      e.printStackTrace();
      // Recorded without logging; 272 matches no case in handleResult and so takes the
      // network-error path.
      meta.pageIndex = 272;
    }

    // Cache flags are copied for every caught outcome as well as success, before routing.
    request.meta.cacheHit = request.getCacheHit();
    request.meta.cacheChange = request.getCacheChange();
    return handleResult(request, response);
  }

  /**
   * 根据解析结果处理：成功则写入存储并分发, 失败则视情况重新处理或分发错误<br>
   * {@link #synchronous}为true时直接返回结果<br>
   */
  private ResponseWrapper.ResultResponse<T> handleResult(VolleyRequest<T> request,
      VolleyResponse response) {
    // 259 is success; 257, 263 and 264 are result errors; 265 is not-updated; anything else, such
    // as 256 or 272, counts as a network error.
    switch (request.meta.pageIndex) {
      case 259: // 成功
        // The store is written before either return or delivery, so synchronous callers also get
        // it updated.
        deliverToListener(request, response);
        if (synchronous) {
          return new ResponseWrapper.ResultResponse<>(request.getResult(), request.meta,
              NetworkResponseState.SUCCESS);
        }
        deliverSuccess(request);
        break;
      case 257:
      case 263:
      case 264: // 解析失败或数据错误
        request.markFailed();
        if (synchronous) {
          return new ResponseWrapper.ResultResponse<>(null, request.meta,
              NetworkResponseState.RESULT_ERROR, request.getErrorMessage());
        }
        // Delivers the error unless a fallback is still open; for example, canFallback true and
        // isFallbackDone false calls fallback() and delivers nothing now.
        if (request.isFallbackDone() || !request.canFallback()) {
          deliverNetworkResponse(request, NetworkResponseState.RESULT_ERROR);
        } else {
          request.fallback();
        }
        break;

      case 265: // 数据未更新
        if (synchronous) {
          return new ResponseWrapper.ResultResponse<>(null, request.meta,
              NetworkResponseState.RESULT_NOT_UPDATE);
        }
        deliverNetworkResponse(request, NetworkResponseState.RESULT_NOT_UPDATE);
        break;

      default: //其余情况按网络错误处理
        if (synchronous) {
          return new ResponseWrapper.ResultResponse<>(null, request.meta,
              NetworkResponseState.NETWORK_ERROR);
        }
        if (!request.isFallbackDone() && request.canFallback()) {
          request.fallback();
        } else {
          deliverNetworkResponse(request, NetworkResponseState.NETWORK_ERROR);
        }
        break;
    }
    if (synchronous) {
      return new ResponseWrapper.ResultResponse<>(null, request.meta, NetworkResponseState.UNKONW);
    }
    return null;
  }

  /**
   * 将数据写入请求对应的存储
   */
  private void deliverToListener(VolleyRequest<T> request, VolleyResponse response) {
    // Only DiskStore and AbstractStore receive data: a DiskStore gets the raw response.data, an
    // AbstractStore the parsed result, and other stores are skipped.
    if (request != null && response != null) {
      Store<?> listener = request.getStore();
      if (listener instanceof DiskStore) {
        ((DiskStore) listener).write(request, response.data);
      } else if (listener instanceof AbstractStore) {
        ((AbstractStore) listener).write(request, request.getResult());
      }
    }
  }

  /**
   * 执行联网操作
   */
  private VolleyResponse performRequest(VolleyRequest<T> request) {
    // A null request yields an empty NETWORK response rather than an exception.
    if (request == null) {
      return new VolleyResponse(ResponseSupplier.NETWORK);
    }
    VolleyResponse responseData = null;
    // The timestamps stay 0 if handle throws, which leaves the timing entry blank; for example,
    // start 1000 and end 1250 give "250".
    long startTime = 0, endTime = 0;
    try {
      startTime = System.currentTimeMillis();
      responseData = network.handle(request);
      endTime = System.currentTimeMillis();
    } catch (VolleyException e) {
      e.printStackTrace();
      responseData = new VolleyResponse(ResponseSupplier.NETWORK);
      // On transport failure the request is marked failed and code 258 recorded; the empty
      // response is returned for execute to validate.
      request.markFailed();
      recordError(request, 258, e);
    }
    request.meta.setUrl(0, request.getRequestUrl());
    //请求网络耗时
    request.meta.setUrl(2,
        (startTime != 0 && endTime != 0) ? (endTime - startTime) + "" : "");
    return responseData;
  }

  /**
   * Checks run in order: cancel, readiness, connectivity, response validity, then parsing; each
   * early exit returns a state-only result in synchronous mode, or null otherwise.
   */
  public ResponseWrapper.ResultResponse<T> execute(VolleyRequest<T> request) {
    if (isRequestCanceled(request)) {
      if (synchronous) {
        return new ResponseWrapper.ResultResponse<>(null, request.meta, NetworkResponseState.IGNORE);
      }
      return null;
    }
    if (!checkRequestReady(request)) {
      if (synchronous) {
        return new ResponseWrapper.ResultResponse<>(null, request.meta,
            NetworkResponseState.PRE_FAIL);
      }
      return null;
    }

    VolleyResponse response;
    NetworkResponseState whatError = null;
    // Without connectivity no request is sent, and the state reported for an invalid response
    // becomes NETWORK_NOT_AVAILABLE instead of NETWORK_ERROR.
    if (!NetworkUtils.isNetworkAvailable()) {
      response = new VolleyResponse(ResponseSupplier.NETWORK);
      whatError = NetworkResponseState.NETWORK_NOT_AVAILABLE;
    } else {
      response = performRequest(request);
      whatError = NetworkResponseState.NETWORK_ERROR;
    }
    //返回的数据无效
    if (!isResponseValid(request, response)) {
      if (synchronous) {
        return new ResponseWrapper.ResultResponse<>(null, request.meta, whatError,
            request.hasErrorMessage() ? request.getErrorMessage() : "");
      }
      // Asynchronous invalid responses fall back when possible; otherwise the chosen error state
      // is delivered.
      if (!request.isFallbackDone() && request.canFallback()) {
        request.fallback();
      } else {
        deliverNetworkResponse(request, whatError);
      }
      return null;
    }
    return parseResponse(request, response);
  }

}
