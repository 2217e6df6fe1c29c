/*
 * Holds the discoveryTime string that Gson reads from the JSON key of the same name. The setter is
 * private and the property is lateinit, so only reflection-based parsing fills it.
 */
package com.raltevio.elink.manager

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class EnableGatewayResult {
    /**
     * With Expose, the field is read only if Gson honours that annotation. Reading the property
     * before it is set throws UninitializedPropertyAccessException.
     */
    @Expose
    @SerializedName("discoveryTime")
    lateinit var discoveryTime: String
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EnableGatewayResult) return false
        if (this.discoveryTime != other.discoveryTime) return false
        return true
    }

    override fun hashCode(): Int {
        var result = discoveryTime?.hashCode() ?: 0
        return result
    }

    override fun toString(): String {
        return "EnableGatewayResult(discoveryTime=$discoveryTime)"
    }
}
