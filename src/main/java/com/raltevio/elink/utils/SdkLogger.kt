/*
 * Sends SDK log messages to com.b.a calls and, when ElinkSdk.options has debug set, also to
 * CachedLogger files. initLogger sets the priority threshold and the default tag. The companion
 * holds that tag and two print switches, which all instances share. Instances only add the fixed
 * tag given at construction.
 */
package com.raltevio.elink.utils

import com.raltevio.elink.ElinkSdk

/**
 * SDK 统一日志
 */
class SdkLogger(private val tmpTag: String) {

    companion object {
        // 调试日志开关
        private var debugEnabled: Boolean = false
        // HTTP 调试开关
        private var httpDebugEnabled: Boolean = false

        // 默认 TAG
        private var defaultTag: String = "AppSdk"

        /**
         * 初始化日志配置
         * @param logLevel 日志等级 2 verbose,3 debug,4 info,5 warn,6 error,7 assert,8 none
         * @param tag 全局默认 TAG，不传默认 "AppSdk"
         */
        @JvmStatic
        @JvmOverloads
        fun initLogger(logLevel: Int, tag: String = "AppSdk") {
            val config = com.b.a.h.a()
                .a(false)
                .a("AppSdk")
                .a(0)
                .b(0)
                .a(tag)
                .a()

            com.b.a.f.a()
            com.b.a.f.a(object : com.b.a.a_2(config) {
                override fun a(priority: Int, logTag: String?): Boolean {
                    // Example: logLevel 4 passes priorities 4 and above and drops 2 and 3.
                    // logLevel 8 drops every level listed above.
                    return priority >= logLevel
                }
            })

            // warn, error and the companion debug write to files under this tag.
            setDefaultTag(tag)
        }

        /**
         * 带 TAG 的调试日志
         */
        @JvmStatic
        fun debugTagged(tag: String, debugLog: String) {
            com.b.a.f.a(tag).a(debugLog)
            writeToFileIfEnabled(tag, debugLog)
        }

        /**
         * 带 TAG 的普通日志（Info）
         */
        @JvmStatic
        fun infoTagged(tag: String, log: String) {
            com.b.a.f.a(tag).c(log)
            writeToFileIfEnabled(tag, log)
        }


        private fun writeToFileIfEnabled(tag: String, log: String) {
            val options = ElinkSdk.options
            // If options is null or debug is false, the file write is skipped, but the callers'
            // com.b.a calls have already run.
            if (options?.debug == true) {
                CachedLogger.write(tag, log)
            }
        }

        /**
         * HTTP 日志（TAG 固定为 "Http"）
         */
        @JvmStatic
        fun httpLog(debugLog: String) {
            // Always goes through debugTagged with the tag "Http". Printing to stdout is an extra
            // step gated by httpDebugEnabled.
            debugTagged("Http", debugLog)
            if (httpDebugEnabled) {
                println(debugLog)
            }
        }

        // ---------- Getter / Setter ----------
        fun getDebugEnabled(): Boolean = debugEnabled
        fun getHttpDebugEnabled(): Boolean = httpDebugEnabled
        fun getDefaultTag(): String = defaultTag
        fun setDefaultTag(tag: String) {
            defaultTag = tag
        }

        /** 调试日志 (not @JvmStatic: the instance debug(String) has that JVM signature) */
        fun debug(debugLog: String) {
            com.b.a.f.a(debugLog)

            // 同时写入文件（如果启用了 debug）
            writeToFileIfEnabled(defaultTag, debugLog)

            if (debugEnabled) println(debugLog)
        }

        /** 警告日志 */
        @JvmStatic
        fun warn(warnLog: String) {
            com.b.a.f.b(warnLog)

            // 同时写入文件（如果启用了 debug）
            writeToFileIfEnabled(defaultTag, warnLog)
        }

        /** 错误日志 */
        @JvmStatic
        fun error(errorLog: String) {
            // Unlike warn and debug, error makes no com.b.a call. It only prints to stdout and may
            // write to the file.
            println(errorLog)
            // 同时写入文件（如果启用了 debug）
            writeToFileIfEnabled(defaultTag, errorLog)

        }
    }

    // ---------- 实例方法 ----------
    fun debug(debugLog: String) {
        // Instance methods reuse the companion's tagged calls with the tag given at construction.
        debugTagged(tmpTag, debugLog)

    }

    fun info(log: String) {
        infoTagged(tmpTag, log)

    }
}
