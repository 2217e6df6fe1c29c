/*
 * Models one user device parsed by Gson from a JSON response and turns its raw fields into display
 * data. Comma-separated attribute strings become name lists, and the main attributes are looked up
 * in the status map to build a Device2. The profile map supplies each attribute's type, label and
 * unit. The companion resolves one raw status value against its profile into label pairs, mapping
 * enum and bool values through DeviceAttribute and appending units to other types. Lateinit fields
 * must be present in the JSON before the getters and conversions that read them are used.
 */
package com.raltevio.elink.type

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.raltevio.elink.manager.toProductManufacturer
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.MinMaxPair
import com.raltevio.elink.utils.SdkLogger

// 用户设备----
class Device {
    /**
     * Kept as the raw JSON string; isOnline() treats only the exact value "1" as online, so null
     * or "true" count as offline.
     */
    @Expose @SerializedName("isOnline")           private var isOnline: String? = null             // "1" 在线
    @Expose @SerializedName("aliasName")          lateinit var aliasName: String
    @Expose @SerializedName("elinkId")            lateinit var deviceId: String
    @Expose @SerializedName("houseId")            lateinit var houseId: String
    @Expose @SerializedName("h5Router")           lateinit var h5Router: String
    @Expose @SerializedName("imgUrl")             lateinit var imgUrl: String
    @Expose @SerializedName("manufacturer")       private lateinit var manufacturer: String
    @Expose @SerializedName("modelName")          lateinit var modelName: String
    @Expose @SerializedName("roomId")             lateinit var roomId: String
    @Expose @SerializedName("roomName")           lateinit var roomName: String
    @Expose @SerializedName("status")             lateinit var status: Map<String, String>             // 状态

    @Expose @SerializedName("position")           lateinit var position: String

    /**
     * Attribute name to its profile; when it is null, toDeviceModel falls back to CustomTag() with
     * no argument.
     */
    @Expose @SerializedName("profile")
    var profile: Map<String, StatusProfile>? = null

    @Expose @SerializedName("isShared")           var isShared: Boolean = false
    @Expose @SerializedName("shareDetail")        lateinit var shareDetail: SharedUserInfo
    data class SharedUserInfo(
        @Expose @SerializedName("ownerUid") var ownerUid: String,
        @Expose @SerializedName("permission") var permission: Int,
        @Expose @SerializedName("createTime") var createTime: String,
        @Expose @SerializedName("status") var status: Int,
    )

    /**
     * The list getters split these on commas and drop blank parts, so "power,,temp" gives [power,
     * temp].
     */
    @Expose @SerializedName("mainAttr")           private lateinit var mainAttr: String
    @Expose @SerializedName("conditionAttr")      private lateinit var conditionAttr: String
    @Expose @SerializedName("actionAttr")         private lateinit var actionAttr: String

    @Expose @SerializedName("productKey")         lateinit var productKey: String

    /**
     * 设备厂商
     */
    val productManufacturer: ProductManufacturer
        get() = manufacturer.toProductManufacturer()

    /**
     * 显示状态的属性名
     */
    val mainAttrList: List<String>
        get() = AsyncUtils.runSafely(emptyList()) { mainAttr.split(',').filter { it.isNotBlank() } }

    /**
     * 弹出属性选择界面的界面的属性名
     */
    val conditionAttrList: List<String>
        get() = AsyncUtils.runSafely(emptyList()) { conditionAttr.split(',').filter { it.isNotBlank() } }

    /**
     * 执行动作的属性名
     */
    val actionAttrList: List<String>
        get() = AsyncUtils.runSafely(emptyList()) { actionAttr.split(',').filter { it.isNotBlank() } }

    data class DeviceStatusItem(val tag: String, val data: String)

    /**
     * 状态描述
     */
    class DeviceAttribute(private val type: String, private val data: String) {
        /**
         * Only for enum or bool types: data is read as a JSON object whose keys are raw status
         * values and whose values are labels, with null as the runSafely fallback.
         */
        val enumStatus: Map<String, String>?
            get() {
                return if (type == "enum" || type == "bool") {
                    AsyncUtils.runSafely<Map<String, String>?>(null) {
                        Gson().toJson(data)?.let {
                            Gson().fromJson(data, Map::class.java) as? Map<String, String>
                        }
                    }
                } else null
            }

        /**
         * For int, float or double types, data such as " 10 ~ 30 " becomes MinMaxPair(10, 30);
         * text without '~' or with non-integer bounds such as "0.5~1" cannot be converted, and
         * null is the runSafely fallback.
         */
        val range: MinMaxPair<Int?>?
            get() {
                val rangeV = if (type == "int" || type == "float" || type == "double") {
                    AsyncUtils.runSafely<MinMaxPair<Int?>?>(null) {
                        data.trim().split('~').let { MinMaxPair(it[0].trim().toInt(), it[1].trim().toInt()) }
                    }
                } else null
                return rangeV
            }

        /**
         * The float and double types fall to the else branch, so they print the raw range text,
         * not a parsed pair.
         */
        override fun toString(): String = when (type) {
            "int" -> range.toString()
            "string" -> data
            "bool", "enum" -> enumStatus.toString()
            else -> data
        }
    }

    data class StatusProfile(
        @Expose @SerializedName("range")      private var range: Any,
        @Expose @SerializedName("accessMode") var accessMode: String,
        @Expose @SerializedName("tag")        var tag: String,
        @Expose @SerializedName("type")       var type: String,
        @Expose @SerializedName("unit")       var unit: String? = null
    ) {
        //type: "int" "string" "bool" "enum"

        fun toAttribute(): DeviceAttribute {
            // The range field is typed Any, so whatever Gson built for it is turned into text here
            // for DeviceAttribute to parse.
            return DeviceAttribute(type = type, data = range.toString())
        }

        override fun toString(): String {
            return "StatusProfile(rangeData=$range, accessMode='$accessMode', tag='$tag', type='$type', unit=$unit)"
        }
    }

    fun isOnline(): Boolean {
        return isOnline =="1"
    }

    fun toDeviceModel(): Device2 {
        // The map keeps mainAttr order, and attributes missing from status show "--": mainAttr
        // "power,temp" with status {power=1} gives {power=1, temp=--}.
        val deviceStatusMap = mainAttrList.filter { it.isNotBlank() }
            .map { it to (status[it] ?: "--") }.toMap().toMutableMap()
        val tag = profile?.let { CustomTag(it) }
            ?: CustomTag()
        // This reads many lateinit fields, shareDetail among them, so if one of their keys is
        // absent from the source JSON it throws UninitializedPropertyAccessException.
        return Device2(
            name = aliasName,
            productName = modelName,
            id = deviceId,
            productKey = productKey,
            h5Router = h5Router,
            icon = imgUrl,
            houseId = houseId,
            roomId = roomId,
            roomName = roomName,
            mainStatus = deviceStatusMap,
            isOnline = isOnline(),
            tags = tag,
            position = position,
            isShared = isShared,
            sharedDetail = shareDetail,
            manufacturer = productManufacturer
        )
    }

    fun toJson2(): String {
        // A plain Gson instance is used, so @Expose filters nothing and private fields such as
        // mainAttr are written too.
        return Gson().toJson(this)
    }

    override fun toString(): String {
        return "Device(isOnline='${isOnline()}', aliasName='$aliasName', deviceId='$deviceId', houseId='$houseId', h5Router='$h5Router," +
                " icon='$imgUrl', manufacturer='$productManufacturer', productName='$modelName', roomId='$roomId', roomName='$roomName'," +
                "mainAttr='${mainAttrList}'conditionAttr='${conditionAttrList}'actionAttr='${actionAttrList}')"
    }

    companion object {
        /**
         * 转换为可显示的键值对，无法解析时返回原始键值
         */
        @JvmStatic
        fun toDisplayPair(profile: Map<String, StatusProfile>, key: String, origStatusString: String): Pair<String, String> {
            // Returns the profile label with the display value; a key with no profile entry passes
            // through as the raw key and status string.
            return resolveStatusPair(profile, key, origStatusString)?.let { result ->
                result.first.tag to result.second.tag
            } ?: (key to origStatusString)
        }

        /**
         * 将设备状态解析为可显示的键值对，失败时返回 null
         */
        private fun resolveStatusPair(
            map: Map<String, StatusProfile>,
            k: String,
            origStatusString: String
        ): Pair<DeviceStatusItem, DeviceStatusItem>? {
            val profileItem = map[k] ?: return null
            SdkLogger.infoTagged(SdkLogger.getDefaultTag(), "--- $k ${profileItem.type} ")
            return when (profileItem.type) {
                "enum", "bool" -> {
                    val attribute = profileItem.toAttribute()
                    val enumStatus = attribute.enumStatus
                    // The raw value is looked up in the parsed range map: "1" in
                    // {"0":"Off","1":"On"} gives "On". When nothing matches, or the range did not
                    // parse, the raw value is kept as the label.
                    val tagValue = enumStatus?.get(origStatusString)
                    if (tagValue != null) {
                        DeviceStatusItem(profileItem.tag, k) to DeviceStatusItem(tagValue, origStatusString)
                    } else {
                        DeviceStatusItem(profileItem.tag, k) to DeviceStatusItem(origStatusString, origStatusString)
                    }
                }

                else -> {
                    // 单位含 "|" 且分为两段时取后一段作为单位
                    DeviceStatusItem(profileItem.tag, k) to
                            DeviceStatusItem(
                                origStatusString + (profileItem.unit?.split("|")?.let {
                                    // With unit "Temperature|°C" and status "25" this gives
                                    // "25°C". A unit without exactly one bar, such as "%" or
                                    // "a|b|c", is appended whole, and a null unit appends nothing.
                                    if (it.size == 2)
                                        it[1].trim()
                                    else {
                                        profileItem.unit
                                    }
                                } ?: ""),
                                origStatusString
                            )
                }
            }
        }

        /**
         * 接口返回的Json 解析成 for Device
         */
        fun fromJson(json: String): Device? {
            // Malformed JSON returns the null fallback instead of throwing; Gson sets lateinit
            // fields only for keys present in the input.
            return AsyncUtils.runSafely<Device?>(null) {
                Gson().fromJson(json, Device::class.java)
            }
        }
    }
}
