/*
 * Passes the application context of the given context to ContextStore.
 */
package com.chibatching.kotpref

import android.content.Context

object AppContextInitializer {
    fun init(context: Context) {
        ContextStore.setContext(context.applicationContext)
    }
}
