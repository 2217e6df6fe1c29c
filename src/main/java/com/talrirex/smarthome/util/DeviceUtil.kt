/*
 * Gathers device details for the app: the model and OS release strings, the telephony identifier
 * when permission allows, and an identifier derived from build properties.
 */
package com.talrirex.smarthome.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import com.talrirex.smarthome.App
import java.util.UUID

class DeviceUtil {
    companion object DeviceInfo2 {
        fun getModel(): String {
            return android.os.Build.MODEL
        }

        @Suppress("DEPRECATION")
        @SuppressLint("MissingPermission")
        fun getImei(context: Context): String {
            var deviceId = ""

            // Without READ_PHONE_STATE the empty string is returned and TelephonyManager is never
            // called.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return deviceId
            }

            try {
                val tm = App.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // API 26 and later read imei; older releases use the deprecated deviceId. Any
                // exception leaves the empty string.
                deviceId = if (Build.VERSION.SDK_INT >= 26) tm.imei else tm.deviceId
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return deviceId
        }

        fun getOsVersion(): String {
            return Build.VERSION.RELEASE
        }

        fun getDeviceId(): String {

            var serial: String

            // Each term adds one digit, its length modulo 10; for example, a BOARD of 12
            // characters adds "2".
            val m_szDevIDShort = ("35" +
                    Build.BOARD.length % 10 +
                    Build.BRAND.length % 10 +
                    Build.CPU_ABI.length % 10 +
                    Build.DEVICE.length % 10 +
                    Build.DISPLAY.length % 10 +
                    Build.HOST.length % 10 +
                    Build.ID.length % 10 +
                    Build.MANUFACTURER.length % 10 +
                    Build.MODEL.length % 10 +
                    Build.PRODUCT.length % 10 +
                    Build.TAGS.length % 10 +
                    Build.TYPE.length % 10 +
                    Build.USER.length % 10) //13 位

            try {
                // SERIAL is read reflectively; if that fails, the literal "serial" is hashed
                // instead, so a UUID is always produced.
                serial = Build::class.java.getField("SERIAL").get(null).toString()

                // The two hashCodes become the UUID's high and low bits, so the same build
                // properties and serial always yield the same id.
                return UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
            } catch (exception: Exception) {
                //serial需要一个初始化
                serial = "serial"
            }

            return UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()

        }
    }

}
