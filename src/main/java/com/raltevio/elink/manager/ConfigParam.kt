/*
 * Bundles the inputs needed to add a device to a house under one base type. Every variant carries
 * a ProductDetail, and the nested subclasses add what each connection needs: Wi-Fi credentials, a
 * parent device id, or only the house id for wired devices. Each subclass overrides equals,
 * hashCode and toString by hand over its constructor fields, so instances compare and hash by
 * value.
 */
package com.raltevio.elink.manager

import com.raltevio.elink.type.ProductDetail

/**
 * 配网所需要的参数
 *
 */
open class ConfigParam(open val productDetail: ProductDetail){
    /**
     * Equality and hashCode cover productDetail, wifiSSID, wifiPwd and houseId only. Because
     * remark is left out, two params that differ only in remark are equal.
     */
    class WifiParam(override val productDetail: ProductDetail,
                    val wifiSSID: String,
                    val wifiPwd:  String,
                    val houseId:  String) : ConfigParam(productDetail){
        var remark: String? = null
            private set
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WifiParam) return false
            // ProductDetail is compared with its own equals, so value equality here relies on
            // ProductDetail defining it too.
            if (this.productDetail != other.productDetail) return false
            if (this.wifiSSID      != other.wifiSSID) return false
            if (this.wifiPwd       != other.wifiPwd) return false
            if (this.houseId       != other.houseId) return false
            return true
        }
        override fun hashCode(): Int {
            // Uses the usual 31-multiplier fold over the same fields, in the same order, as
            // equals. Two equal params therefore always produce the same hash.
            var result = productDetail.hashCode()
            result = 31 * result + wifiSSID.hashCode()
            result = 31 * result + wifiPwd.hashCode()
            result = 31 * result + houseId.hashCode()
            return result
        }
        override fun toString(): String {
            return "WifiParam(productDetail=$productDetail, wifiSSID=$wifiSSID, wifiPwd=$wifiPwd, houseId=$houseId)"
        }
    }

    /**
     * Identifies the device by the parentDeviceId it attaches under rather than by Wi-Fi
     * credentials. As with WifiParam, remark takes no part in equality or hashing.
     */
    class SubParam(override val productDetail: ProductDetail,
                   val parentDeviceId: String,
                   val houseId: String): ConfigParam(productDetail){
        var remark: String? = null
            private set
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SubParam) return false
            if (this.productDetail != other.productDetail) return false
            if (this.parentDeviceId != other.parentDeviceId) return false
            if (this.houseId        != other.houseId) return false
            return true
        }
        override fun hashCode(): Int {
            var result = productDetail.hashCode()
            result = 31 * result + parentDeviceId.hashCode()
            result = 31 * result + houseId.hashCode()
            return result
        }
        override fun toString(): String {
            return "SubParam(productDetail=$productDetail, parentDeviceId=$parentDeviceId, houseId=$houseId)"
        }
    }
    /**
     * Needs nothing beyond the product and houseId, and unlike the other two variants it declares
     * no remark field.
     */
    class WiredParam(override val productDetail: ProductDetail,
                    val houseId:  String) : ConfigParam(productDetail){
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WiredParam) return false
            if (this.productDetail != other.productDetail) return false
            if (this.houseId       != other.houseId) return false
            return true
        }
        override fun hashCode(): Int {
            // For example, the result equals 31 * productDetail.hashCode() + houseId.hashCode(),
            // which matches the two fields compared in equals.
            var result = productDetail.hashCode()
            result = 31 * result + houseId.hashCode()
            return result
        }
        override fun toString(): String {
            return "WiredParam(productDetail=$productDetail, houseId=$houseId)"
        }
    }
}
