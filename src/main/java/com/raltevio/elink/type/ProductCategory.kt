/*
 * Category identified by an immutable categoryKey, with name and icon assigned after construction.
 */
package com.raltevio.elink.type

class ProductCategory(
        val categoryKey:String
) {
    var name: String = ""
    var icon: String = ""

    override fun toString(): String {
        return "ProductCategory(categoryKey='$categoryKey', name='$name', icon='$icon')"
    }
}
