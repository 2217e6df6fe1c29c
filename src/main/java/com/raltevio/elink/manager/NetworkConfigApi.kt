package com.raltevio.elink.manager

import com.raltevio.elink.RoomRequest

/**
 * Uploads a feedback and its log file; the outcome is reported through callback, not a return
 * value.
 */
interface NetworkConfigApi {
    fun submit(description: String, phone: String, phoneMac: String, appVersion: String, logPath: String, callback: RoomRequest)
}
