/*
 * Specializes Callback2 to a Scene list, the result type of loadScenes.
 */
package com.raltevio.elink.manager

import com.raltevio.elink.Callback2
import com.raltevio.elink.type.Scene

interface SceneListCallback : Callback2<List<Scene>>
