/*
 * Value object for one device's identity, room, status and sharing details. equals and hashCode
 * read the same sixteen properties, so equal instances hash alike, and toString shows status
 * entries as tags.
 */
package com.raltevio.elink.type

/**
 * name, icon, houseId, roomId, roomName, isOnline and position are var but still feed equals and
 * hashCode, so changing them on an instance held as a hash key makes the collection miss it.
 */
class Device2(
    var name: String,
    val productName: String,
    val id: String,
    val productKey: String,
    val h5Router: String,
    var icon: String,
    var houseId: String,
    var roomId: String,
    var roomName: String,
    val mainStatus: Map<String, String>,
    var isOnline: Boolean,

    val tags: CustomTag,
    var position: String,
    val isShared: Boolean,
    val sharedDetail: Device.SharedUserInfo,
    val manufacturer: ProductManufacturer
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Device2) return false

        // The first field that differs returns false; mainStatus uses map equality, so entry order
        // does not count.
        if (name != other.name) return false
        if (productName != other.productName) return false
        if (id != other.id) return false
        if (productKey != other.productKey) return false
        if (h5Router != other.h5Router) return false
        if (icon != other.icon) return false
        if (houseId != other.houseId) return false
        if (roomId != other.roomId) return false
        if (roomName != other.roomName) return false
        if (mainStatus != other.mainStatus) return false
        if (isOnline != other.isOnline) return false
        if (tags != other.tags) return false
        if (position != other.position) return false
        if (isShared != other.isShared) return false
        if (sharedDetail != other.sharedDetail) return false
        if (manufacturer != other.manufacturer) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 and adds the next field's hash, so field
        // order affects the result.
        var result = name.hashCode()
        result = 31 * result + productName.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + productKey.hashCode()
        result = 31 * result + h5Router.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + houseId.hashCode()
        result = 31 * result + roomId.hashCode()
        result = 31 * result + roomName.hashCode()
        result = 31 * result + mainStatus.hashCode()
        // Booleans add 1 or 0, e.g. isOnline true turns a running value of 10 into 311.
        result = 31 * result + (if (isOnline) 1 else 0)
        result = 31 * result + tags.hashCode()
        result = 31 * result + position.hashCode()
        result = 31 * result + (if (isShared) 1 else 0)
        result = 31 * result + sharedDetail.hashCode()
        result = 31 * result + manufacturer.hashCode()
        return result
    }

    /**
     * mainStatus prints as the non-null results of tags.createTag for each key and value, so
     * entries that map to null are dropped.
     */
    override fun toString() =
        "SimpleDeviceInfo(" +
            "name='$name', " +
            "productName='$productName', " +
            "id='$id', " +
            "productKey='$productKey', " +
            "h5Router='$h5Router', " +
            "icon='$icon', " +
            "roomId='$roomId', " +
            "roomName='$roomName', " +
            "mainStatus='${mainStatus.mapNotNull { tags.createTag(it.key, it.value) }}', " +
            "isOnline=$isOnline, " +
            "position='$position', " +
            "isShared=$isShared, " +
            "sharedDetail=$sharedDetail" +
            ")"
}
