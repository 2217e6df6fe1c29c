/*
 * A callback that signals completion without data; failures arrive through ErrorCallback.
 */
package com.raltevio.elink

interface RoomRequest:ErrorCallback {

    /**
     * 请求完成
     */
    fun onRequestDone()
}
