package com.talrirex.smarthome.common.utils

import java.io.File

/**
 * File helpers over plain paths.
 */
object FileUtil {

    /** Creates the folder and its parents; true when it exists afterwards. */
    @JvmStatic
    fun createDir(path: String): Boolean {
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }

    /** Deletes a file; true when nothing is left at the path (a missing file counts as deleted). */
    @JvmStatic
    fun deleteFile(path: String): Boolean {
        val file = File(path)
        return !file.exists() || file.isFile && file.delete()
    }

    /** Empties a folder, keeping the folder itself. */
    @JvmStatic
    fun deleteFolderContents(path: String) {
        File(path).listFiles()?.forEach { it.deleteRecursively() }
    }

    /** true when a file or folder is at the path. */
    @JvmStatic
    fun exists2(path: String?): Boolean {
        return path != null && File(path).exists()
    }
}
