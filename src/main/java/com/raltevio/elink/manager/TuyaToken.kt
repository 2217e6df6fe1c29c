/*
 * Holds the region, token and secret that getTuyaToken parses from the server result. The setters
 * are private, so outside code can only read these values.
 */
package com.raltevio.elink.manager

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TuyaToken {
    override fun equals(other: Any?): Boolean {
        return this === other || other is TuyaToken && region == other.region && token == other.token && secret == other.secret
    }

    /**
     * Mixes the same three fields that equals compares, so equal tokens produce equal hashes.
     */
    override fun hashCode(): Int {
        return (region.hashCode() * 31 + token.hashCode()) * 31 + secret.hashCode()
    }

    override fun toString(): String {
        return "TuyaToken(region=$region, token=$token, secret=$secret)"
    }

    @Expose
    @SerializedName("region")
    var region = ""
        private set

    @Expose
    @SerializedName("token")
    var token = ""
        private set

    @Expose
    @SerializedName("secret")
    var secret = ""
        private set
}
