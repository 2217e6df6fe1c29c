/*
 * Process-wide registry that holds event callbacks as the keys of a concurrent map, alongside a
 * start flag.
 */
package com.raltevio.elink.impl

import com.raltevio.elink.manager.EventCallback
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object ListenerRegistry {
    // 并发安全的监听者注册表
    internal val listeners = ConcurrentHashMap<EventCallback, Unit>()
    private val started = AtomicBoolean(false)
}
