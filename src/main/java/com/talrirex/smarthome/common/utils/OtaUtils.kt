/*
 * Builds a signed request URL for the upgrade-profile endpoint and returns the result of fetching
 * it through OkHttpDownloader.downloadSync. The enums name the query parameters, the upgrade kinds
 * and the upgrade entry points. BaseApplication.OTA_ENV picks which server the URL starts with.
 */
package com.talrirex.smarthome.common.utils

import com.talrirex.smarthome.application.BaseApplication

object OtaUtils {

    /**
     * Each constant's ordinal is also its index into the values array that buildUpgradeUrl
     * receives. Reordering the constants changes which value goes with which parameter.
     */
    enum class RequestParam (var param: String) {
        PACKAGE("package"),
        VERSION("version"),
        TYPE("type")
    }

    enum class UpgradeType {
        NOTHING, OPTION, FORCE
    }

    enum class UpgradeWay {
        MAIN, SETTING
    }

    /** The OTA servers (production, test) that BaseApplication.OTA_ENV chooses between. */
    var releaseServer = "http://ota.example"
    var testServer = "http://test.ota.example"

    /**
     * values needs at least three elements in the order package, version, type. The LinkedHashMap
     * passes them to signUrl in that same order.
     */
    fun buildUpgradeUrl(values: Array<String>) : String {
        val map = LinkedHashMap<String, String>()
        map[RequestParam.PACKAGE.param] = values[RequestParam.PACKAGE.ordinal]
        map[RequestParam.VERSION.param] = values[RequestParam.VERSION.ordinal]
        map[RequestParam.TYPE.param] = values[RequestParam.TYPE.ordinal]

        val builder: StringBuilder = StringBuilder()
        // OTA_ENV set to true selects releaseServer; false selects testServer.
        builder.append((if (BaseApplication.OTA_ENV) releaseServer else testServer) + "/iptv/api/apk/getUpgradeProfile")
        val otaUppgradeParams = SignatureUtil.signUrl("OTA_API_KEY_PLACEHOLDER", "OTA_SECRET_KEY_PLACEHOLDER", map)
        builder.append("?" + otaUppgradeParams)

        LogUtil.debug("OtaUtils", "=== request url: " + builder + " ===")

        return OkHttpDownloader.downloadSync(builder.toString(), 5000L)
    }

}
