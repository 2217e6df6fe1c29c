/*
 * Holds a single application context, overwritten by each setContext call.
 */
package com.chibatching.kotpref

import android.content.Context

object ContextStore {
    private var context: Context? = null
    fun setContext(context: Context) {
        this.context = context.applicationContext
    }
}
