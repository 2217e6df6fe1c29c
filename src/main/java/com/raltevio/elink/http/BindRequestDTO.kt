/*
 * Gson request body for binding a device to a house: four required identifiers plus an optional
 * room, name and data string. Equality, hashing and toString cover all seven fields.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BindRequestDTO(
    @Expose
    @SerializedName(value = "elinkId")
    val elinkId: String,
    @Expose
    @SerializedName(value = "typeId")
    val typeId: String,
    @Expose
    @SerializedName(value = "manufacturer")
    val manufacturer: String,
    @Expose
    @SerializedName(value = "houseId")
    val houseId: String,
    @Expose
    @SerializedName(value = "roomId")
    val roomId: String? = null,
    @Expose
    @SerializedName(value = "name")
    val name: String? = null,
    @Expose
    @SerializedName(value = "data")
    val data: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BindRequestDTO) return false
        // Every one of the seven fields must match, and nullable fields count as equal only when
        // both are null or both hold equal strings.
        return elinkId == other.elinkId && typeId == other.typeId && manufacturer == other.manufacturer && houseId == other.houseId && roomId == other.roomId && name == other.name && data == other.data
    }

    override fun hashCode(): Int {
        var result = elinkId.hashCode()
        result = 31 * result + typeId.hashCode()
        result = 31 * result + manufacturer.hashCode()
        result = 31 * result + houseId.hashCode()
        // A null optional field contributes 0 before the next multiply by 31, so nulls never throw
        // and still change the hash's position-dependent mix.
        result = 31 * result + (roomId?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BindRequestDTO(elinkId=$elinkId, typeId=$typeId, manufacturer=$manufacturer, houseId=$houseId, roomId=$roomId, name=$name, data=$data)"
    }

}
