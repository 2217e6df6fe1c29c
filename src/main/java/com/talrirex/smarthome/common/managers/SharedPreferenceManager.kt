/*
 * Stores account and session values in the private "account_prfs" preferences file through one
 * lazily created, synchronized singleton built from the application context. Each property reads
 * its key with an empty default, or "0" for h5Version, and writes with apply, which updates the
 * in-memory values at once and persists them to disk in the background. Wi-Fi passwords live in
 * the same file, keyed directly by SSID. clearSession blanks the login fields while keeping the
 * current house id, the h5 version and saved Wi-Fi passwords.
 */
package com.talrirex.smarthome.common.managers

import android.content.Context
import android.content.SharedPreferences

import com.talrirex.smarthome.application.BaseApplication

class SharedPreferenceManager private constructor(private val context: Context) {
    private val prefs: SharedPreferences =
            context.getSharedPreferences("account_prfs", Context.MODE_PRIVATE)

    companion object {
        // Suffixed with BaseApplication.isTest when the companion is first loaded, so test and
        // non-test runs keep separate elink tokens.
        private var eLinkTokenKey = "elink_token_" + BaseApplication.isTest

        val instance: SharedPreferenceManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SharedPreferenceManager(BaseApplication.getInstance().applicationContext)
        }
    }

    var uid: String
        get() = prefs.getString("uid", "")
        set(uid) {
            prefs.edit().putString("uid", uid).apply()
        }
    // 保存Wifi名称和密码
    fun saveWifiPassword(ssid: String, password: String) {
        // Saving the same SSID again overwrites the previous password.
        prefs.edit().putString(ssid, password).apply()
    }



    var currentHouseId: String
        get() = prefs.getString("current_house_id", "")
        set(familyId) {
            prefs.edit().putString("current_house_id", familyId).apply()
        }

    var token: String
        get() = prefs.getString("token", "")
        set(token) {
            prefs.edit().putString("token", token).apply()
        }

    var elinkToken: String
        get() = prefs.getString(eLinkTokenKey, "")
        set(token) {
            prefs.edit().putString(eLinkTokenKey, token).apply()
        }

    var phoneNumber: String
        get() = prefs.getString("phone_number", "")
        set(number) {
            prefs.edit().putString("phone_number", number).apply()
        }
    var phoneUsername: String
        get() = prefs.getString("phone_username", "")
        set(name) {
            prefs.edit().putString("phone_username", name).apply()
        }
    var phoneNickname: String
        get() = prefs.getString("phone_nickname", "")
        set(name) {
            prefs.edit().putString("phone_nickname", name).apply()
        }
    var phonePicture: String
        get() = prefs.getString("phone_pickture", "")
        set(picture) {
            prefs.edit().putString("phone_pickture", picture).apply()
        }
    var h5Version: String
        get() = prefs.getString("h5_version", "0")
        set(version) {
            prefs.edit().putString("h5_version", version).apply()
        }

    private val loginKeyName = "login_key"
    private val loginName = "login"

    fun getPasswordForSsid(ssid: String): String {
        // Returns "" for an SSID that was never saved.
        return prefs.getString(ssid, "")
    }

    fun clearSession() {
        // Writes empty strings rather than removing the keys, so the getters afterwards return ""
        // just as for keys never written.
        prefs.edit()
                .putString("uid", "")
                .putString("token", "")
                .putString("phone_number", "")
                .putString("phone_username", "")
                .putString("phone_nickname", "")
                .putString("phone_pickture", "")
                .putString(eLinkTokenKey, "")
                .apply()
    }
}
