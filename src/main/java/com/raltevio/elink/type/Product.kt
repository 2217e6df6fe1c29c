/*
 * Gson data class describing one product's model, maker, type and H5 route. All nine properties
 * are non-null Strings and all are constructor parameters, so the generated equals, hashCode and
 * copy cover every one of them.
 */
package com.raltevio.elink.type

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Product(

        @SerializedName("h5Router")
        @Expose
        var h5Router: String,

        @SerializedName("imgUrl")
        @Expose
        var imgUrl: String,

        @SerializedName("manufacturer")
        @Expose
        var manufacturer: String,

        @SerializedName("modelName")
        @Expose
        var modelName: String,

        @SerializedName("productKey")
        @Expose
        var productKey: String,

        @SerializedName("productName")
        @Expose
        var productName: String,

        @SerializedName("productType")
        @Expose
        var productType: String,

        @SerializedName("isAg")
        @Expose
        var isAg: String,

        @SerializedName("gatewayKey")
        @Expose
        var gatewayKey: String
){

    /**
     * Lists all nine properties in declaration order without quoting their values.
     */
    override fun toString(): String {
        return "Product(h5Router=$h5Router, imgUrl=$imgUrl, manufacturer=$manufacturer, modelName=$modelName, productKey=$productKey, productName=$productName, productType=$productType, isAg=$isAg, gatewayKey=$gatewayKey)"
    }
}
