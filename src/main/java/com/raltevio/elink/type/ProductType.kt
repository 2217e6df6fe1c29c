package com.raltevio.elink.type

/**
 * Tuya products whose set-up differs from the wired default, each with the product keys it covers.
 * ProductDetail.configType takes the first type that lists a Tuya product's key; a key that no
 * type lists is set up as wired.
 */
enum class ProductType(val productKeys: List<String>, val configType: ProductConfigType) {
    /** Wi-Fi products (a bulb), set up with the network's ssid and password. */
    TUYA_WIFI(listOf("tuyawifibulb01"), ProductConfigType.WIFI_CONFIG)
}
