/*
 * Compares two dotted version strings segment by segment and returns a negative, zero or positive
 * value, in the same way as compareTo.
 */
package com.talrirex.smarthome.common.utils

object VersionUtils {

    /**
     * Null input throws. Single-digit segments get a leading zero, so non-numeric fallback
     * comparison still orders "9" before "10".
     */
    fun compareVersion(v1: String?, v2: String?): Int {
        var v1 = v1
        var v2 = v2
        var f1: String
        var f2: String
        if (v1 == null || v2 == null) {
            throw Exception("compareVersion error:illegal params.")
        }
        val versionArr1 = v1!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
            .map { if (it.length == 1) ("0" + it) else it }.toTypedArray()
        val versionArr2 = v2!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
            .map { if (it.length == 1) ("0" + it) else it }.toTypedArray()
        val minLen = minOf(versionArr1.size, versionArr2.size)
        var diff: Int
        var i = 0
        // The first segments are always compared, then segment by segment until they differ
        do {
            f1 = versionArr1[i]
            f2 = versionArr2[i]
            // Segments that both parse as Long are compared as numbers, and any other pair is
            // compared as text. For example, "1.2" against "1.10" finds 2 < 10 and returns a
            // negative value.
            diff = f1.toLongOrNull()?.let { n1 -> f2.toLongOrNull()?.let { n1.compareTo(it) } } ?: f1.compareTo(f2)
            if (diff == 0) {
                i++
            }
        } while (i < minLen && diff == 0)
        // When every shared segment is equal, the longer version is the greater one, so "1.2"
        // against "1.2.0" gives -1.
        diff = if (diff != 0) diff else versionArr1.size - versionArr2.size
        return diff
    }

}
