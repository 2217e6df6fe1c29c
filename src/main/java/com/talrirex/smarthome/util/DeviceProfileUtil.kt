/*
 * Turns a Device's attribute keys into flat ProfileModel records. getProfileModels walks
 * actionAttrList and getProfileModelsFromCapabilities walks conditionAttrList; each looks the key
 * up in device.profile and keeps only entries typed enum, bool or int. Enum and bool entries carry
 * their enumStatus map, while int entries carry a map holding just min and max. hasProfiles
 * reports whether the matching list is non-empty, so a caller can check before building models.
 */
package com.talrirex.smarthome.util

import com.raltevio.elink.type.Device
import com.talrirex.smarthome.common.utils.LogUtil

class DeviceProfileUtil {

    /**
     * profileValue changes meaning with profileType: for "bool" or "enum" it is the option map,
     * and for "int" it holds only the keys "min" and "max" as strings. profileUnit may be null.
     */
    data class ProfileModel(
        val deviceId: String,
        val profileType: String,
        val profileKey: String,
        val profileValue: MutableMap<String, String>,
        val profileName: String,
        val profileUnit: String?
    )

    companion object {

        private var TAG = "DeviceProfileUtil"

        //创建profile Moudle
        fun getProfileModels(device: Device): MutableList<ProfileModel>? {
            // The declared return type is nullable, but this list is always returned. Keys without
            // a profile, or with any other type, are skipped, so the result can be empty.
            val models = mutableListOf<ProfileModel>()

            device.actionAttrList.forEach {
                // This is null when device.profile is null or has no entry for the key, and then
                // the key produces no model.
                val profile = device.profile?.get(it)
                LogUtil.logError(TAG,"${device.aliasName}----profile=$profile")
                profile?.apply {
                    when (profile.type) {
                        "enum", "bool" -> {
                            var profileType = profile.type
                            // An enum with two or fewer options is reported as "bool", so a
                            // two-option enum becomes a bool. A "bool" with three options keeps
                            // "bool" because the type was already bool. A null enumStatus throws
                            // NullPointerException here.
                            if (profile.toAttribute().enumStatus!!.size <= 2) {
                                profileType = "bool"
                            }
                            models.add(
                                ProfileModel(
                                    deviceId = device.deviceId,
                                    profileType = profileType,
                                    profileKey = it,
                                    profileValue = profile.toAttribute().enumStatus!!.toMutableMap(),
                                    profileName = profile.tag,
                                    profileUnit = profile.unit
                                )
                            )
                        }
                        "int" -> {
                            // Both bounds must be present, or !! throws. They are stored as
                            // strings, so a range of 16 to 30 gives {min=16, max=30}.
                            val max = profile.toAttribute()?.range!!.max!!.toInt()
                            val min = profile.toAttribute()?.range!!.min!!.toInt()
                            val map = mutableMapOf<String, String>()
                            map["min"] = min.toString()
                            map["max"] = max.toString()
                            models.add(
                                ProfileModel(
                                    deviceId = device.deviceId,
                                    profileType = profile.type!!,
                                    profileKey = it,
                                    profileValue = map,
                                    profileName = profile.tag,
                                    profileUnit = profile.unit
                                )
                            )
                        }
                    }
                }
            }
            return models
        }

        /**
         * 设备是否有profile
         */
        fun hasProfiles(device: Device, isConditionAttr: Boolean): Boolean {
            return if (isConditionAttr) {
                // A null list throws through !! here instead of returning false; only a size above
                // zero gives true.
                device.conditionAttrList?.size!! > 0
            } else device.actionAttrList?.size!! > 0
        }

        fun getProfileModelsFromCapabilities(device: Device): MutableList<ProfileModel>? {
            val models = mutableListOf<ProfileModel>()
            // The steps match getProfileModels, but the keys come from conditionAttrList, so the
            // same device can yield different models for conditions and actions.
            device.conditionAttrList.forEach {
                val profile = device.profile?.get(it)
                LogUtil.logError(TAG,"${device.aliasName}----profile=$profile")
                profile?.apply {
                    when (profile.type) {
                        "enum", "bool" -> {
                            var profileType = profile.type
                            if (profile.toAttribute().enumStatus!!.size <= 2) {
                                profileType = "bool"
                            }
                            models.add(
                                ProfileModel(
                                    deviceId = device.deviceId,
                                    profileType = profileType,
                                    profileKey = it,
                                    profileValue = profile.toAttribute()?.enumStatus!!.toMutableMap(),
                                    profileName = profile.tag,
                                    profileUnit = profile.unit
                                )
                            )
                        }
                        "int" -> {
                            val max = profile.toAttribute()?.range!!.max!!.toInt()
                            val min = profile.toAttribute()?.range!!.min!!.toInt()
                            val map = mutableMapOf<String, String>()
                            map["min"] = min.toString()
                            map["max"] = max.toString()
                            models.add(
                                ProfileModel(
                                    deviceId = device.deviceId,
                                    profileType = profile.type!!,
                                    profileKey = it,
                                    profileValue = map,
                                    profileName = profile.tag,
                                    profileUnit = profile.unit
                                    )
                            )
                        }
                    }
                }
            }
            return models
        }
    }
}
