package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.type.Device

/** 设备列表专用 TypeToken */
class DeviceListTypeToken : TypeToken<List<Device>>()
