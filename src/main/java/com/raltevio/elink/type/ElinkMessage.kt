/*
 * Gson model of one message record, each property bound to its JSON key by @SerializedName and
 * marked @Expose.
 */
package com.raltevio.elink.type

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property has an initializer, so Kotlin gives the class a no-argument constructor, and keys
 * missing from the JSON keep their empty-string defaults.
 */
class ElinkMessage{
    @SerializedName("houseId")
    @Expose
    var houseId: String = ""

    @SerializedName("createTime")
    @Expose
    var createTime: String = ""

    @SerializedName("elinkId")
    @Expose
    var elinkId: String = ""

    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("message")
    @Expose
    var message: String = ""

    @SerializedName("token")
    @Expose
    var token: String = ""

    /**
     * Prints all six properties, token included.
     */
    override fun toString(): String {
        return "Message(houseId='$houseId', createTime='$createTime', elinkId='$elinkId', id='$id', message=$message, token=$token')"
    }

}
