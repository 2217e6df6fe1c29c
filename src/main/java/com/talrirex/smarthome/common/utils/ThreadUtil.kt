package com.talrirex.smarthome.common.utils

/**
 * 线程工具
 */
object ThreadUtil {

    /**
     * 休眠 millis 毫秒；被中断时提前返回并保留中断标记
     */
    @JvmStatic
    fun sleep(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }
}
