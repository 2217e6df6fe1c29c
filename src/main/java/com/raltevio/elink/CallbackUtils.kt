/*
 * Extension helpers send success and error results to the SDK's callback interfaces through one
 * private dispatcher, dispatchGuarded. Each helper wraps its callback call in a lambda. The error
 * helpers log the code through SdkLogger before calling onError. handler() turns any uncaught
 * coroutine exception into an error callback with code -8 and discards the exception itself.
 */
package com.raltevio.elink

import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.SdkLogger
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 协程异常时以错误码 -8 通知回调
 */
fun ErrorCallback.handler(): CoroutineExceptionHandler = CoroutineExceptionHandler { _, _ ->
    notifyErrorCallback(-8)
}

/**
 * 通用的回调通知函数
 * @param data 成功时的数据
 * @param switchThread 是否切换到主线程回调
 */
fun <T> Callback2<in T>.notifyCallbackSuccess(
    data: T,
    switchThread: Boolean = true
) = dispatchGuarded(switchThread) { onSuccess(data) }

/**
 * 通用的错误回调通知函数
 * @param errCode 错误码
 * @param switchThread 是否切换到主线程回调
 */
fun <T> Callback2<in T>.notifyCallbackError(
    errCode: Int,
    switchThread: Boolean = true
) {
    dispatchGuarded(switchThread) {
        SdkLogger.debug("CommonCallback notifyError $errCode")
        onError(errCode)
    }
}

fun ErrorCallback.notifyErrorCallback(
    errCode: Int,
    switchThread: Boolean = true
) {
    dispatchGuarded(switchThread) {
        SdkLogger.debug("CommonCallback notifyError $errCode")
        onError(errCode)
    }
}

/**
 * 发送SDK错误回调
 * @param errCode 错误码
 * @param switchThread 是否切换到主线程回调
 */
fun RoomRequest.notifySdkError(
    errCode: Int,
    switchThread: Boolean = true
) {
    dispatchGuarded(switchThread) {
        SdkLogger.debug("SdkCallback notifyError ${errCode}")
        onError(errCode)
    }
}

/**
 * 发送SDK成功回调
 * @param switchThread 是否切换到主线程回调
 */
fun RoomRequest.notifySdkSuccess(
    switchThread: Boolean = true

) {
    dispatchGuarded(switchThread) {
        SdkLogger.debug("SdkCallback notifySuccess")
        onRequestDone()
    }
}

/**
 * 执行回调操作
 * @param switchThread 是否切换到主线程执行
 * @param block 实际执行的回调操作
 */
private fun dispatchGuarded(
    switchThread: Boolean,
    block: () -> Unit
) {
    AsyncUtils.runOrLogException {
        // The thread hop happens only when switchThread is true and isMainThread reports false.
        // Otherwise the block runs inline on the calling thread.
        if (switchThread && !AsyncUtils.isMainThread()) {
            // The inner runOrLogException guards the block wherever launchOnMain runs it. This is
            // separate from the outer guard around the launch itself.
            AsyncUtils.runSafely(Unit) { AsyncUtils.launchOnMain { AsyncUtils.runOrLogException(block) } }
        } else {
            block()
        }
    }
}
