/*
 * Wraps Android package-manager and intent calls for the running app. It turns an integer version
 * code into a dotted string, reads this package's name, version code and version name, checks
 * whether another package is installed, and hands an APK file to the system installer. The methods
 * share no state, and each takes its Context from the caller.
 */
package com.talrirex.smarthome.common.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider

import java.io.File

object AppUtils {

    /**
     * Splits the code in base 10000 and then 100, so 10203 gives major 1 with 203 left, minor 2
     * with 3 left, and maintenance 3, which makes "1.2.3". Parts are not zero-padded, so 10003
     * gives "1.0.3".
     */
    fun formatVersion(versionCode: Int): String {
        val stringBuffer = StringBuffer()
        var mversionCode = versionCode
        var major = mversionCode / 10000
        if (major > 0) {
            mversionCode -= major * 10000
        }
        var minor = mversionCode / 100
        if (minor > 0) {
            mversionCode -= minor * 100
        }
        var maintenance = mversionCode

        LogUtil.debug("AppUtils", "--- major: " + major + " minor: " + minor + " maintenance: " + maintenance + " ")
        stringBuffer.append(major)
        stringBuffer.append('.')
        stringBuffer.append(minor)
        stringBuffer.append('.')
        stringBuffer.append(maintenance)

        LogUtil.debug("AppUtils", "--- version name: " + stringBuffer)

        return stringBuffer.toString()
    }

    fun getPackageName(context: Context): String {
        return context.packageName
    }

    fun installApk(context: Context, apkFile: File): Unit {
        val intent = Intent("android.intent.action.VIEW")
        var data: Uri
        LogUtil.debug("AppUtils", "--- installApk Android SDK Version: " + Build.VERSION.SDK_INT)
        // From SDK 24 the file is passed as a content URI from FileProvider, not a file URI.
        // getUriForFile needs a provider registered under the authority packageName +
        // ".fileprovider".
        if (Build.VERSION.SDK_INT >= 24) {
            data = FileProvider.getUriForFile(context,context.getPackageName() + ".fileprovider",apkFile)
            intent.addFlags(1)
            // Started from the application context, so it needs a task of its own here too.
            intent.addFlags(268435456)
        } else {
            intent.setFlags(268435456)
            data = Uri.fromFile(apkFile)
        }
        // The package-archive MIME type is set together with the URI, so the intent is routed to
        // an installer.
        intent.setDataAndType(data, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    /**
     * An empty name returns false without a lookup. A NameNotFoundException is logged and leaves
     * info null, so an unknown package also yields false.
     */
    fun isPackageInstalled(context: Context,pkgName:String):Boolean{
        if (pkgName.isEmpty()){
            return false;
        }else{
            var info: PackageInfo? = null
            try {
                info = context.getPackageManager().getPackageInfo(pkgName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return info!=null;
        }
    }

    /**
     * Queries the PackageManager for this app's own package on every call, without caching.
     */
    fun getVersionCode(context: Context): Int {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }

    fun getVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

}
