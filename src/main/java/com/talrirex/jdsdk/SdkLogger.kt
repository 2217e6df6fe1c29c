/*
 * Wraps a logging library behind calls that use a fixed tag. setMinLevel builds a format strategy
 * and installs a level filter. After that, debug, error, warn and info each send their message
 * under the JdConfigNetSdk tag. The short aliases and the printer instance forward to these same
 * companion methods, so every logging path ends in the companion.
 */
package com.talrirex.jdsdk

import com.b.a.a_2
import com.b.a.f
import com.b.a.h

class SdkLogger {

    companion object {

        private val tag = "JdConfigNetSdk"

        fun setMinLevel(minLevel: Int, tag: String = SdkLogger.tag) {
            val formatStrategy: h = h.a().a(false)
                .a("AppSdk")
                .a(0)
                .b(0)
                .a()
            f.a()
            // formatStrategy fills both the strategy and parent arguments; only parent is handed
            // on to the superclass.
            f.a(LevelFilter(minLevel, formatStrategy, formatStrategy))
        }


        fun debug(debugLog: String, vararg args: Any) {
            f.a(tag).a(debugLog, *args)
        }

        fun error(errorLog: String, vararg args: Any) {
            f.a(tag).b(errorLog, *args)
        }

        fun warn(warnLog: String, vararg args: Any) {
            f.a(tag).c(warnLog, *args)
        }

        /**
         * Unlike debug, error and warn, info takes no format arguments and goes through the same
         * call as warn.
         */
        fun info(infoLog: String) {
            f.a(tag).c(infoLog)
        }

        /**
         * d and log forward to debug and w forwards to warn, each without extra arguments.
         */
        fun d(debugLog: String) = debug(debugLog)

        fun w(warnLog: String) = warn(warnLog)

        fun log(debugLog: String) = debug(debugLog)

        /**
         * The logger as an object, for code that hands it on or calls it by level name.
         */
        val printer = SdkLogger()

        /**
         * Decides for each message whether to log from its level alone; the tag argument is not
         * read.
         */
        private class LevelFilter(private val minLevel: Int, strategy: h?, parent: com.b.a.b) :
            a_2(parent) {
            override fun a(level: Int, tag: String?): Boolean {
                // With minLevel 3 (Log.DEBUG, as initSdk passes), a level of 2 is rejected and 3
                // or more is accepted.
                return level >= minLevel
            }
        }
    }

    /**
     * Each instance method forwards to a companion method, so printer logs exactly as the static
     * calls do.
     */
    fun debug(debugLog: String) = Companion.debug(debugLog)

    fun error(errorLog: String) = Companion.error(errorLog)

    fun warn(warnLog: String) = Companion.warn(warnLog)

    fun info(infoLog: String) = Companion.info(infoLog)

    fun log(debugLog: String) = Companion.debug(debugLog)
}
