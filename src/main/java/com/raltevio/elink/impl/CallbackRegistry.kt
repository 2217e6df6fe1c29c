/*
 * Holds the process-wide listener registries, one ConcurrentHashMap per kind of listener. The maps
 * with Unit values act as concurrent sets.
 */
package com.raltevio.elink.impl

import com.raltevio.elink.DeviceCallback2
import com.raltevio.elink.DeviceController
import com.raltevio.elink.DeviceFilter
import com.raltevio.elink.InfoListener
import com.raltevio.elink.ItemListener
import com.raltevio.elink.manager.SceneListener
import java.util.concurrent.ConcurrentHashMap

internal object CallbackRegistry {
    val houseListeners = ConcurrentHashMap<ItemListener, Unit>()
    val roomListeners = ConcurrentHashMap<InfoListener, Unit>()
    /**
     * Maps each controller to the device filters registered with it.
     */
    val deviceListeners = ConcurrentHashMap<DeviceController, List<DeviceFilter>>()
    val sceneListeners = ConcurrentHashMap<SceneListener, Unit>()
    val deviceObservers = ConcurrentHashMap<DeviceCallback2, Unit>()

    /**
     * The lock covers only synchronized calls, so additions made directly to a map during the
     * clear can survive in maps already cleared.
     */
    @Synchronized
    fun clearAll() {
        houseListeners.clear()
        roomListeners.clear()
        deviceListeners.clear()
        sceneListeners.clear()
        deviceObservers.clear()
    }
}
