/*
 * Holds an upgrade description that Gson deserializes from the update, version, note, url and
 * packageName JSON keys; the private setters leave filling the fields to Gson's reflective field
 * writes. equals and hashCode compare and combine all five fields, so two profiles are equal only
 * when every field matches. toString adds the version as formatted by AppUtils.formatVersion.
 */
package com.talrirex.smarthome.common.upgrade

import com.google.gson.annotations.SerializedName
import com.talrirex.smarthome.common.utils.AppUtils

class UpgradeProfile {
    @SerializedName("update")
    var upgradeType: Int = 0
        private set
    @SerializedName("version")
    var upToVersion: Int = 0
        private set
    @SerializedName("note")
    var upgradeLog: String = ""
        private set
    @SerializedName("url")
    var downloadUrl: String = ""
        private set
    @SerializedName("packageName")
    private var packageName = ""

    fun getUpToName(): String {
        return AppUtils.formatVersion(upToVersion)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is UpgradeProfile) return false

        if (upgradeType != other.upgradeType) {
            return false
        }
        if (upToVersion != other.upToVersion) {
            return false
        }
        if (upgradeLog != other.upgradeLog) {
            return false
        }
        if (downloadUrl != other.downloadUrl) {
            return false
        }
        return packageName == other.packageName
    }

    override fun hashCode(): Int {
        // Seeds the hash with upgradeType and folds in each later field as 31 * result + value,
        // covering the same fields that equals checks.
        var result = upgradeType
        result = 31 * result + upToVersion
        result = 31 * result + upgradeLog.hashCode()
        result = 31 * result + downloadUrl.hashCode()
        result = 31 * result + packageName.hashCode()
        return result
    }

    override fun toString(): String {
        return "UpgradeProfile(upgradeType=$upgradeType, upToVersion=$upToVersion, upToName=${getUpToName()}, upgradeLog=$upgradeLog, downloadUrl=$downloadUrl, packageName=$packageName)"
    }
}
