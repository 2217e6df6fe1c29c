/*
 * Maps a product record from JSON through Gson annotations and derives typed values from its raw
 * strings. manufacturer, category, configType and the model are rebuilt on each read from the
 * parsed fields. The lateinit strings must be set by parsing before getters or toString read them.
 */
package com.raltevio.elink.type

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.raltevio.elink.manager.toProductManufacturer
import com.raltevio.elink.utils.AsyncUtils

class ProductDetail {
    @SerializedName("productKey")
    @Expose
    private lateinit var _productKey: String

    /**
     * The private backing field keeps productKey read-only to callers while Gson still fills it.
     */
    val productKey: String
        get() = _productKey

    @SerializedName("h5Router")
    @Expose
    lateinit var h5Router: String

    @SerializedName("imgUrl")
    @Expose
    lateinit var imgUrl: String

    @SerializedName("modelName")
    @Expose
    private lateinit var modelName: String

    @SerializedName("manufacturer")
    @Expose
    private lateinit var _manufacturer: String

    @SerializedName("productName")
    @Expose
    lateinit var productName: String

    @SerializedName("productType")
    @Expose
    lateinit var productType: String

    @SerializedName("gatewayKey")
    @Expose
    private lateinit var gatewayKey: String

    /**
     * Category fields default to empty strings, so category still builds when JSON omits them.
     */
    @SerializedName("categoryKey")
    @Expose
    private var categoryKey: String = ""

    @SerializedName("categoryName")
    @Expose
    private var categoryName: String = ""

    @SerializedName("categoryIcon")
    @Expose
    private var categoryIcon: String = ""

    /** The product's category, built from its categoryKey, categoryName and categoryIcon. */
    val category: ProductCategory
        get() = ProductCategory(categoryKey).apply {
            name = categoryName
            icon = categoryIcon
        }

    /**
     * Defaults to "1"; configType chooses by manufacturer only for "1" and gives SUB_DEV_CONFIG
     * for any other value, while isAgEnabled is true only for "2".
     */
    @SerializedName("isAg")
    @Expose
    private var isAg: String = "1"

    val configType: ProductConfigType get() {
        return when (isAg) {
            "1" -> when (manufacturer) {
                ProductManufacturer.TUYA -> {
                    // Tuya takes the configType of the first ProductType listing this productKey,
                    // else WIRED_CONFIG; JD always gives WIFI_CONFIG.
                    ProductType.values().firstOrNull { it.productKeys.contains(productKey) }
                        ?.configType
                        ?: ProductConfigType.WIRED_CONFIG
                }
                ProductManufacturer.JD -> ProductConfigType.WIFI_CONFIG
                else -> ProductConfigType.WIRED_CONFIG
            }
            else -> ProductConfigType.SUB_DEV_CONFIG
        }
    }

    fun isAgEnabled() = isAg == "2"

    /**
     * The key comes from AsyncUtils.md5Hex of modelName; the raw model name and image URL are
     * copied onto the model.
     */
    fun getModel() = ProductModel(
        AsyncUtils.md5Hex(modelName)
    ).apply {
        this.modelName = this@ProductDetail.modelName
        this.imgUrl = this@ProductDetail.imgUrl
    }

    /**
     * Converted through toProductManufacturer on every read, and read by configType and toString.
     */
    val manufacturer: ProductManufacturer get() = _manufacturer.toProductManufacturer()

    /** True when the JSON carried a model name, which the product list shows under the name. */
    val hasProductModel: Boolean get() = ::modelName.isInitialized && modelName.isNotEmpty()

    /** 子设备对应网关设备的pk */
    fun getParentProductKeys() = gatewayKey.split(",")

    override fun toString(): String {
        return "ProductDetail(" +
            "productKey='$productKey', " +
            "h5Router='$h5Router', " +
            "imgUrl='$imgUrl', " +
            "modelName='$modelName', " +
            "manufacturer='${manufacturer.desc}', " +
            "productName='$productName', " +
            "productType='$productType', " +
            "parentProductKeys='${getParentProductKeys()}'" +
            "configType='${configType.desc}', " +
            ")"
    }
}
