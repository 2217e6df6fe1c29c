package com.talrirex.smarthome.common.utils

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.provider.MediaStore

/**
 * Paths behind the Uris that pickers return.
 */
object UriUtils {

    /** The file path of the image an Intent's data points at, or null. */
    @JvmStatic
    fun getImagePath(context: Context, intent: Intent?): String? {
        val uri = intent?.data ?: return null
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path
        }
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { c ->
                if (c.moveToFirst()) {
                    return c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                }
            }
        }
        return null
    }
}
