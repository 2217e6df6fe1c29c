package com.raltevio.elink.impl

import com.raltevio.elink.DeviceCallback2
import com.raltevio.elink.DeviceController
import com.raltevio.elink.DeviceFilter
import com.raltevio.elink.InfoListener
import com.raltevio.elink.ItemListener
import com.raltevio.elink.manager.SceneListener
import java.util.concurrent.ConcurrentHashMap

internal object CallbackRegistry {
    /**
     * Maps to Unit act as thread-safe sets, and ConcurrentHashMap rejects null keys.
     */
    val lifecycleCallbacks = ConcurrentHashMap<ItemListener, Unit>()
    val connectionListeners = ConcurrentHashMap<InfoListener, Unit>()
    val messageHandlers = ConcurrentHashMap<DeviceController, List<DeviceFilter>>()
    val deviceObservers = ConcurrentHashMap<SceneListener, Unit>()
    val sessionListeners = ConcurrentHashMap<DeviceCallback2, Unit>()

    /**
     * Clears the maps one after another, and readers that skip the lock can see some cleared and
     * others not.
     */
    @Synchronized
    fun clearAll() {
        lifecycleCallbacks.clear()
        connectionListeners.clear()
        messageHandlers.clear()
        deviceObservers.clear()
        sessionListeners.clear()
    }
}
