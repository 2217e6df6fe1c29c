/*
 * Gson model of a feedback upload, whose private constructor properties are read only by
 * serialization and by the toString, equals and hashCode overrides here. The defaults for
 * log_from, mac and upload_type apply only when the object is built in Kotlin with those arguments
 * left out.
 */
package com.raltevio.elink.type

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeedbackData(
        @SerializedName("log_from")
        @Expose
        private val logFrom: String = "AIOT",

        @SerializedName("message")
        @Expose
        private val message: String,

        @SerializedName("mac")
        @Expose
        private val mac: String = "AIOT-Android",

        @SerializedName("user_name")
        @Expose
        private val elinkToken: String,

        @SerializedName("uid")
        @Expose
        private val phone: String,

        @SerializedName("phone_mac")
        @Expose
        private val phoneMac: String,

        @SerializedName("app_version")
        @Expose
        private val appVersion: String,

        @SerializedName("upload_type")
        @Expose
        private val uploadType: Int = 1
) {

    override fun toString(): String {
        return "FeedbackData(log_from=$logFrom, message=$message, mac=$mac, elinkToken=$elinkToken, phone=$phone, phone_mac=$phoneMac, app_version=$appVersion, upload_type=$uploadType)"
    }

    /**
     * Two instances are equal only when all eight properties match, checked in declaration order
     * after a quick identity test.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeedbackData) return false

        if (logFrom != other.logFrom) return false
        if (message != other.message) return false
        if (mac != other.mac) return false
        if (elinkToken != other.elinkToken) return false
        if (phone != other.phone) return false
        if (phoneMac != other.phoneMac) return false
        if (appVersion != other.appVersion) return false
        if (uploadType != other.uploadType) return false

        return true
    }

    /**
     * Folds the same eight properties equals compares, with multiplier 31, so equal objects hash
     * alike; with only logFrom hash a and message hash b, the partial result is 31*a+b.
     */
    override fun hashCode(): Int {
        var result = logFrom.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + mac.hashCode()
        result = 31 * result + elinkToken.hashCode()
        result = 31 * result + phone.hashCode()
        result = 31 * result + phoneMac.hashCode()
        result = 31 * result + appVersion.hashCode()
        // An Int's hashCode is its own value, so upload_type 1 adds exactly 1 at this step.
        result = 31 * result + uploadType.hashCode()
        return result
    }

}
