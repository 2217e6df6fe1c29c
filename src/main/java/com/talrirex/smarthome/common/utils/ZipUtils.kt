/*
 * Extracts every entry of an archive file into a destination folder, after first emptying that
 * folder through FileUtil. unzip walks the entries in order, creating directories for directory
 * entries and copying file entries into paths built by resolveEntryFile. Both paths pass through
 * requireInsideFolder, which compares canonical paths and throws IOException when a target lands
 * outside the destination; unzip catches and prints it and goes on with the next entry. Entry
 * names are read back as ISO-8859-1 bytes and decoded again as GB2312 before use.
 */
package com.talrirex.smarthome.common.utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.zip.ZipFile

object ZipUtils {

    private const val ONE_MEGABYTE = 1024 * 1024

    /**
     * If the archive cannot be opened, this returns without extracting anything, but the
     * destination folder has already been cleared.
     */
    fun unzip(apkFile: File, folderPath: String) {
        FileUtil.deleteFolderContents(folderPath)
        var zipFile: ZipFile? = null
        val b = ByteArray(1024)
        try {
            zipFile = ZipFile(apkFile)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (zipFile == null) {
            return
        }
        val enu = zipFile.entries()
        while (enu.hasMoreElements()) {
            val zipEntry = enu.nextElement()
            if (zipEntry.isDirectory) {
                var name = folderPath + zipEntry.name
                try {
                    // The name's characters are encoded to ISO-8859-1 bytes and those bytes are
                    // decoded as GB2312.
                    name = String(name.toByteArray(Charset.forName("8859_1")), Charset.forName("GB2312"))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                val dir = File(name)
                try {
                    // A failed check throws before mkdir, so that directory is skipped and the
                    // loop moves on.
                    requireInsideFolder(folderPath, dir)
                    dir.mkdir()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                try {
                    val filePath = zipEntry.name

                    val outputFile = resolveEntryFile(folderPath, filePath)
                    val bos = BufferedOutputStream(
                        FileOutputStream(outputFile))

                    val bis = BufferedInputStream(zipFile.getInputStream(zipEntry))
                    // Copies in chunks of at most 1024 bytes until read returns -1 at end of
                    // stream.
                    var readLen = bis.read(b, 0, 1024)
                    while (readLen != -1) {
                        bos.write(b, 0, readLen)
                        readLen = bis.read(b, 0, 1024)
                    }
                    bis.close()
                    bos.flush()
                    bos.close()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        try {
            zipFile.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Splits on '/' and drops trailing empty segments, so "a/b/c.txt" gives [a, b, c.txt]. Every
     * segment but the last becomes a parent directory, is re-decoded as GB2312, is checked for
     * containment and is created with mkdirs. A name with no '/' is used as it stands, without
     * re-decoding.
     */
    private fun resolveEntryFile(destDir: String, entryName: String): File {
        val names = entryName.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var file = File(destDir)
        if (names.size > 1) {
            val charset = Charset.forName("GB2312")
            for (i in names.indices) {
                var name = names[i]
                // The last segment is the file name, handled after the loop.
                if (i == names.size - 1) {
                    break
                }
                try {
                    name = String(name.toByteArray(Charset.forName("8859_1")), charset)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                file = File(file, name)
            }
            requireInsideFolder(destDir, file)
            if (!file.exists()) {
                file.mkdirs()
            }
            var name = names[names.size - 1]
            try {
                name = String(name.toByteArray(Charset.forName("8859_1")), charset)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            file = File(file, name)
        } else {
            file = File(file, entryName)
        }
        // This final check also covers single-segment names, which skip the check above.
        requireInsideFolder(destDir, file)
        return file
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so "x/../../y" fails. The target passes
     * when it equals the base or starts with base plus separator; the added separator stops a
     * sibling such as "/data/out2" from matching base "/data/out".
     */
    private fun requireInsideFolder(destDir: String, file: File) {
        val base = File(destDir).canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        val target = file.canonicalPath
        if (target != base && !target.startsWith(prefix)) {
            throw IOException("Entry is outside of the target dir: ${file.path}")
        }
    }

}
