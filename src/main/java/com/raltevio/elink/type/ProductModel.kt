package com.raltevio.elink.type

/**
 * A product model as ProductDetail.getModel() builds it: the id is the MD5 hex of the model name.
 */
class ProductModel(val id: String) {
    var modelName: String = ""
    var imgUrl: String = ""

    override fun toString(): String = "ProductModel(id='$id', modelName='$modelName', imgUrl='$imgUrl')"
}
