/*
 * Gson-mapped room record with house, id, name, icon, position and update fields plus a device
 * count.
 */
package com.raltevio.elink.type

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Room {
    @SerializedName("houseId")
    @Expose
    var houseId: String = ""

    @SerializedName("roomId")
    @Expose
    var roomId: String = ""

    @SerializedName("roomName")
    @Expose
    var roomName: String = ""

    @SerializedName("update")
    @Expose
    private var update: String = ""

    @SerializedName("position")
    @Expose
    private var position: Int = -1

    var deviceCount: Int = 0

    @SerializedName("icon")
    @Expose
    var icon: String = ""

    override fun toString(): String {
        return "Room(houseId='$houseId', roomId='$roomId', roomName='$roomName', update='$update', position=$position, deviceCount=$deviceCount)"
    }
}
