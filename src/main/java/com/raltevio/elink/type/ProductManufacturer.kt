/*
 * Lists manufacturers, each with an internal key, a display description and a class-name string,
 * which is empty for LAFU.
 */
package com.raltevio.elink.type

enum class ProductManufacturer( internal val key: String, val desc: String, internal val reflectClass: String ) {

    JD( "jd", "京东", "com.talrirex.jdsdk.device.JdDeviceAPI2" ),
    TUYA( "tuya", "涂鸦", "com.talrirex.elink.tysample.TuyaSdk" ),
    LAFU( "lafu", "拉孚", "" );

}
