package com.raltevio.elink.manager

import com.raltevio.elink.type.Device
import com.raltevio.elink.type.ElinkError

/** The callback shapes of the provisioning plug-ins (DeviceConfigurator) and DeviceLoader. */
typealias Block = () -> Unit
typealias ErrorBlock = (ElinkError) -> Unit
typealias DeviceBlock = (Device) -> Unit
typealias StringBlock = (String) -> Unit
typealias ConfigDescBlock = (DeviceConfigDesc) -> Unit
