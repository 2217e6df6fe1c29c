/*
 * Holds a configuration description text with an icon string that defaults to empty.
 */
package com.raltevio.elink.manager

data class DeviceConfigDesc(
        private var icon:String ="",
        val desc:String)
