package com.talrirex.jdsdk.device

/**
 * What the app shows before configuring a JD product: an image (url), the instructions, and the
 * product's config type (1 one-step Wi-Fi) when only that is known.
 */
data class DeviceConfigDesc(val icon: String = "", val desc: String = "", val configType: Int = 0) {
    constructor(configType: Int) : this("", "", configType)
}
