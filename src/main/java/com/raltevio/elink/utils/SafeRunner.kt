/*
 * Runs a block and catches any Exception, printing its stack trace. Errors and other Throwables
 * still propagate.
 */
package com.raltevio.elink.utils

object SafeRunner {
    // 公共的高阶函数，接收一个 lambda 表达式
    fun runSafely(function: () -> Unit) {
        invokeSafely(function)
    }

    // 内部私有函数，确保传递进来的代码块被安全执行
    private fun invokeSafely(function: () -> Unit) {
        try {
            function.invoke()
        } catch (e: Exception) {
            e.printStackTrace()  // 捕获异常并打印堆栈跟踪
        }
    }
}
