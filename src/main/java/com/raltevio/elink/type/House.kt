/*
 * Gson model of a house record, with a derived activity flag and two counters that are set outside
 * JSON mapping.
 */
package com.raltevio.elink.type

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class House {
    @SerializedName("houseId")
    @Expose(serialize = true, deserialize = true)
    var houseId: String = ""

    @SerializedName("description")
    @Expose
    var description: String = ""

    @SerializedName("name")
    @Expose
    var houseName: String = ""

    @SerializedName("address")
    @Expose
    var address: String = ""

    @SerializedName("icon")
    @Expose
    var icon: String = ""

    /**
     * The only nullable property, so explicit JSON null can land here.
     */
    @SerializedName("state")
    @Expose
    var state: String? = ""

    /**
     * True only for the exact string "1"; null, "" or "0" all give false.
     */
    val isActive: Boolean
        get() = this.state == "1"

    /**
     * Unlike the properties above, these two counters carry no Gson annotations.
     */
    var roomCount: Int = 0
    var deviceCount: Int = 0

    override fun toString(): String {
        return "House(houseId='$houseId', description='$description', houseName='$houseName', address='$address', icon='$icon', state='$state', roomCount=$roomCount, deviceCount=$deviceCount)"
    }

}
