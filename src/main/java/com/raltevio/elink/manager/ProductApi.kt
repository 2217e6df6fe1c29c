/*
 * Declares suspend queries that return product lists or CategoryList data, selected by product
 * type, product key or house id.
 */
package com.raltevio.elink.manager

import com.raltevio.elink.type.CategoryList
import com.raltevio.elink.type.Product

interface ProductApi {
    @Deprecated("建议用getProductDetailList替代getProductList")
    suspend fun getProductList(type: Int): List<Product>
    suspend fun getProductDetail(productKey: String): CategoryList
    suspend fun getDeviceType(houseId: Int): CategoryList
}
