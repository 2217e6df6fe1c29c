/*
 * Builds the app's fixed storage paths and page URLs: downloads such as the update zip and the APK
 * go to a folder on external storage, while the H5 resources and their index page live in the app
 * cache directory, and each page URL is that index file plus a hash route.
 */
package com.talrirex.smarthome.jsbridge.a

import android.os.Environment
import com.talrirex.smarthome.application.BaseApplication

object StoragePaths {

    var isEnabled: Boolean
        get() = enabled
        set(value) {
            enabled = value
        }
    private var enabled = true
    /**
     * Both base directories are read once, the first time StoragePaths is used, so every path
     * built from them stays fixed after that.
     */
    private val externalDir = Environment.getExternalStorageDirectory().absolutePath
    private val cacheDir = BaseApplication.getInstance().cacheDir.absolutePath

    //app目录
    val appDir = "$externalDir/TalriRexSmart"

    //h5目录
    val h5Dir = "$cacheDir/H5Res"

    //首页
    val indexHtml = "$h5Dir/index.html"

    //商城首页 "file://[index.html]#/shopping"
    private val shoppingUrl = "file://$indexHtml#/shopping"

    //空白页 "file://[index.html]#/blank"
    private val blankUrl = "file://$indexHtml#/blank"

    //更新包
    val releaseZipPath = "${appDir}/release.zip"

    //安装包
    val apkPath = "${appDir}/TalriRexHomeMobile.apk"

    //首页地址 "file://[index.html]#/"
    val homeUrl = "file://$indexHtml#/"
}
