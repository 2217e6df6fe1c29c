/*
 * Generic result callback: onSuccess delivers data, and onError comes from ErrorCallback.
 */
package com.raltevio.elink

interface Callback2<T> :ErrorCallback {
    fun onSuccess(data: T)
}
