/*
 * Serializable holder for one device's firmware update entry: icon resource, name, current and
 * latest versions, change notes and progress.
 */
package com.talrirex.smarthome.mine.update.model

import java.io.Serializable

data class UpdateDeviceModel(var mDeviceIcon: Int,
                             var mDeviceName: String,
                             var mCurrentVersion: String,
                             var mLastVersion: String,
                             var mDeviceUpdateContent: List<String>,
                             var mUpdateProgress: Int) : Serializable
