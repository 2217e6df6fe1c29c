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
            f.a(LevelFilter(minLevel, formatStrategy, formatStrategy))
        }


        /**
         * debug, error and warn always log under the fixed tag and pass args along with the
         * message.
         */
        fun debug(debugLog: String, vararg args: Any) {
            f.a(tag).a(debugLog, *args)
        }

        fun error(errorLog: String, vararg args: Any) {
            f.a(tag).b(errorLog, *args)
        }

        fun warn(warnLog: String, vararg args: Any) {
            f.a(tag).c(warnLog, *args)
        }

        private class LevelFilter(private val minLevel: Int, strategy: h?, parent: com.b.a.b) :
            a_2(parent) {
            /**
             * Only levels at or above minLevel pass. With Log.DEBUG, VERBOSE messages are dropped.
             */
            override fun a(level: Int, tag: String?): Boolean {
                return level >= minLevel
            }
        }
    }
}
