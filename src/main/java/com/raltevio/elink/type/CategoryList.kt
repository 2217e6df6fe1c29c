package com.raltevio.elink.type

/**
 * The product catalogue as the product API returns it: a list of ProductDetail, grouped by
 * category and manufacturer in manager/DeviceConfigKt.
 */
open class CategoryList(private val list: List<ProductDetail> = emptyList()) : List<ProductDetail> by list {
    override fun toString(): String = "CategoryList($list)"
}
