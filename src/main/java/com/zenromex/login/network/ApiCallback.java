/*
 * Reports a request's outcome through onError or onSuccess.
 */
package com.zenromex.login.network;

/**
 * {@link ZenromexNetworkManager}请求的结果回调, 在主线程调用
 */
public interface ApiCallback<T> {

    void onError(ResponseFailureState failureState, ApiError error);

    void onSuccess(T result);
}
