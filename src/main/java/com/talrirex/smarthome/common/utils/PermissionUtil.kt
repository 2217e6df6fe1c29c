/*
 * Checks and requests Android runtime permissions for an Activity. requestPermissions asks only
 * for those not yet granted, with request code 100. handleResult turns the grant results that
 * arrive for that request into onGranted or onDenied. hasPermissions gives the same check without
 * prompting.
 */
package com.talrirex.smarthome.common.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat

object PermissionUtil {

    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
    }

    //所有运行时权限
    private val ALL_PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS//联系人
            , Manifest.permission.READ_PHONE_STATE//读取手机状态
            , Manifest.permission.READ_EXTERNAL_STORAGE//读、写SDcard
            , Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.ACCESS_COARSE_LOCATION)

    fun getAllPermissions(): Array<String> {
        return ALL_PERMISSIONS
    }

    private val STORAGE_PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val storagePermissions: Array<String>
        get() = STORAGE_PERMISSIONS

    /**
     * Logs each permission found granted; a missing one returns false without logging.
     */
    private fun hasPermission(activity: Activity, permission: String): Boolean {
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            LogUtil.verbose("PermissionUtil", "granted " + permission)
            return true
        }
        return false
    }

    /**
     * An empty array counts as all granted, so handleResult then calls onGranted.
     */
    private fun allGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun handleResult(grantResults: IntArray, permissionCallBack: PermissionCallback) {
        if (allGranted(grantResults)) {
            permissionCallBack.onGranted()
        } else {
            permissionCallBack.onDenied()
        }
    }

    /**
     * True for an empty array; stops at the first permission not granted.
     */
    fun hasPermissions(activity: Activity, permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (!hasPermission(activity, permission)) {
                return false
            }
        }
        return true

    }

    /**
     * 申请尚未授予的权限
     */
    fun requestPermissions(activity: Activity, permissions: Array<String>) {
        val deniedList = ArrayList<String>()
        for (permission in permissions) {
            if (!hasPermission(activity, permission)) {
                deniedList.add(permission)
            }
        }
        // With nothing missing, no dialog opens and no result arrives, so handleResult will not be
        // reached.
        if (deniedList.size == 0) {
            return
        }

        val request = deniedList.toTypedArray()
        // Fixed request code 100; compare it in the result callback before calling handleResult.
        ActivityCompat.requestPermissions(activity, request, 100)
    }

}
