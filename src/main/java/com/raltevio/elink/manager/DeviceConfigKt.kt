package com.raltevio.elink.manager

import com.raltevio.elink.type.CategoryList
import com.raltevio.elink.type.DeviceLoader
import com.raltevio.elink.type.ElinkError
import com.raltevio.elink.type.ProductCategory
import com.raltevio.elink.type.ProductDetail
import com.raltevio.elink.type.ProductManufacturer

/**
 * Looks up the manufacturer's configurator by reading the static INSTANCE field of the Kotlin
 * object that reflectClass names. Class.forName throws if no such class exists, and the cast
 * throws if the object is not a DeviceConfigurator, so a value is never returned as null.
 */
internal fun ProductDetail.getConfigInstance(): DeviceConfigurator? {
    val configInstance:DeviceConfigurator?
    val reflectCls = manufacturer.reflectClass
    // 指定要反射的类名
    val className = reflectCls
    println("class [$className]")
    // 获取该类的Class对象
    val clazz = Class.forName(className)
    // 读取 Kotlin object 单例的静态字段 INSTANCE
    val objBean = clazz.getDeclaredField("INSTANCE").get(null)
    configInstance = objBean as DeviceConfigurator
    return configInstance
}

/** 按key查找厂商，找不到时返回JD */
fun String.toProductManufacturer(): ProductManufacturer {
    // Any key that matches no ProductManufacturer falls back to JD instead of failing.
    return ProductManufacturer.values().firstOrNull { it.key==this } ?: ProductManufacturer.JD
}

/** 有线设备配网 */
fun ProductDetail.deviceWiredConfig(houseId :String): DeviceLoader {
    return DeviceConfigImpl(configType, ConfigParam.WiredParam(this, houseId))
}

/**
 * 子设备配网
 *   @param parentDeviceId 父设备ID
 *   @param houseId 房间ID
 */
fun ProductDetail.deviceSubConfig(houseId :String, parentDeviceId:String): DeviceLoader {
    return DeviceConfigImpl(configType, ConfigParam.SubParam(this, parentDeviceId, houseId))
}


/**
 * 手动配网设备
 * @param ssid WIFI 名字
 * @param passwd WIFI 密码
 * @param houseId 房间ID
 */
fun ProductDetail.deviceWifiConfig(
    houseId: String,
    ssid: String,
    passwd: String
): DeviceLoader {
    return DeviceConfigImpl(configType, ConfigParam.WifiParam(this, ssid, passwd, houseId))
}


/** [ProductCategory] 按categoryKey去重后的结果 */
val CategoryList.categories: List<ProductCategory>
    get() {
        // toMap keeps the first-seen order of keys but the last value for each key. For example,
        // categories A1, B, A2 yield A2 and B.
        return map { it.category }.map { it.categoryKey to it }.toMap().toList().map { it.second }
    }

/** 按categoryKey筛选产品，并按厂商分组 */
fun CategoryList.filterByCategoryKey(categoryKey:String): Map<ProductManufacturer, CategoryList> {
    // Grouping uses the manufacturer's key; an unknown key already reads as JD, so each maker has
    // one group.
    return filter { it.category.categoryKey==categoryKey }
        .groupBy { it.manufacturer.key }
        .map { (key, list) -> key.toProductManufacturer() to CategoryList(list.toList()) }
        .toMap()
}

/** 获取设备的配网描述 */
 fun ProductDetail.getConfigDescription(okBlock:(DeviceConfigDesc) ->Unit, errBlock:(ElinkError)->Unit) {
    // Failures in the reflective lookup or in startProductConfig reach the caller through errBlock
    // with code -1, never as a thrown exception.
    try {
        val deviceConfig = getConfigInstance()
        deviceConfig?.startProductConfig(this, okBlock={
            okBlock(it)
        },errBlock)
    } catch (ex: Exception) {
        ex.printStackTrace()
        errBlock(ElinkError(-1, "捕捉到异常"))
    }
}
