/*
 * Appends timestamped log lines to text files in a per-day folder on external storage, once
 * storage permission is available. init stores the Application and checks or requests permission.
 * On grant, setupLogPath builds the day folder, opens a writer and deletes every other entry in
 * the logs folder. Writes run on GlobalScope coroutines and lock this object, the same monitor the
 * @Synchronized methods use. writer and currentFile are only replaced in openLogWriter, which
 * holds that lock. A new file starts when the current one is gone, when it passes maxFileSize, or
 * when zipLogs runs.
 */
package com.raltevio.elink.utils

import android.Manifest
import android.app.Application
import android.os.Environment
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CachedLogger {
    /**
     * Set by init. While it is null, initWithPermissions does nothing.
     */
    private var application: Application? = null
    /**
     * Day folder <external storage>/<packageName>/logs/<yyyy-MM-dd>. While it is null,
     * openLogWriter does nothing, so writes are dropped.
     */
    private var currentLogPath: String? = null

    /**
     * File the writer appends to. writeLogAsync checks whether it exists and how long it is to
     * decide when to reopen.
     */
    private var currentFile: File? = null
    private var writer: BufferedOutputStream? = null

    /**
     * Rotation threshold in bytes: 30 * 1024 * 1024 = 31,457,280. It is checked after a line is
     * flushed, so a file can end slightly above it.
     */
    private var maxFileSize: Int = 30 * 1024 * 1024 // 30MB

    // 标记当前的 log 文件
    @Synchronized
    private fun openLogWriter() {
        currentLogPath?.let { currentLogPath ->
            val writeFilePath = "$currentLogPath/${getCurrentTime()}.txt"
            println("CachedLogger create file is $writeFilePath")
            val cfile = File(writeFilePath)
            createLogFile(cfile)
            // The new stream is opened before the old one is closed, so a failure to create or
            // open the file leaves the previous writer in place.
            val newWriter = BufferedOutputStream(FileOutputStream(cfile, true))
            writer?.close()
            writer = newWriter
        }
    }

    fun init(context: Application) {
        application = context
        println("CachedLogger init")
        initWithPermissions()
    }

    private fun setupLogPath(packageName: String) {
        try {
            // The date is read once here, so a process running past midnight keeps writing into
            // the folder chosen now.
            val logPath = StringBuilder(Environment.getExternalStorageDirectory().absolutePath)
                .append(File.separator).append(packageName)
                .append(File.separator).append("logs")
                .append(File.separator).append(getCurrentDate())
                .toString()
            currentLogPath = logPath
            openLogWriter()
            // The current day folder survives the cleanup because its path equals currentLogPath.
            deleteOldLogs()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 创建日志文件
    private fun createLogFile(fl: File) {
        // Creates the day folder on first use, then the file. An existing file is kept, not
        // truncated.
        if (!fl.parentFile.exists()) fl.parentFile.mkdirs()
        if (!fl.exists()) fl.createNewFile()
        currentFile = fl
    }

    // Helper methods
    private fun getCurrentTime(): String {
        return SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(Date())
    }

    private fun getCurrentDate(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
    }


    fun write(tag: String, log: String) {
        writeLogAsync(tag, log)
    }

    fun deleteFile(file: String) {
        deleteFiles(listOf(file))
    }

    /**
     * 压缩当前日志，并删除已压缩的日志文件
     */
    fun zipLogs(filesToZip: List<String>): String {
        // The folder is listed before the writer switches, so the new log file and the zip are not
        // in originFiles. Only originFiles are deleted afterwards, and the caller's filesToZip
        // stay in place.
        val zipLogFilePath = "$currentLogPath/${getCurrentTime()}-upload.zip"
        println("CachedLogger zip file is $zipLogFilePath")
        val originFiles = listLogFiles()
        openLogWriter() // 切换到新的日志文件，旧文件一并压缩
        // 将originFiles 和 filesToZip 合并
        val filesToZipAll = originFiles.toMutableList()
        filesToZipAll.addAll(filesToZip)
        ZipUtils.zipFiles(filesToZipAll, zipLogFilePath)
        deleteFiles(originFiles)
        return zipLogFilePath
    }

    private fun listLogFiles(): List<String> {
        // A null path becomes the relative path "null". If no such directory exists, the list is
        // empty.
        val dir = File(currentLogPath.toString())
        return if (dir.exists() && dir.isDirectory) {
            // listFiles returns null on an I/O error, and orEmpty turns that into an empty list.
            // Subfolders are listed too.
            dir.listFiles()?.map { it.absolutePath }.orEmpty()
        } else {
            emptyList()
        }
    }

    private fun deleteFiles(files: List<String>) {
        // Each delete is wrapped on its own, so one failure doesn't stop the rest. delete's false
        // result is ignored.
        files.map { File(it) }.forEach {
            SafeRunner.runSafely { it.delete() }
        }
    }

    private fun formatTimestamp(): String {
        return SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA).format(Date())
    }

    private fun writeLogAsync(tag: String, log: String) {
        // Each call launches its own coroutine, so lines are written in the order the lock is
        // taken, not the order of the calls.
        GlobalScope.launch {
            synchronized(this@CachedLogger) {
                try {
                    // Reopens when no file has been opened yet or the current file was deleted,
                    // for example by zipLogs or deleteFile.
                    if (currentFile?.exists() != true) {
                        openLogWriter()
                    }
                    val outputStream = writer
                    if (outputStream != null) {
                        val newLogLine = "${formatTimestamp()} $tag $log\n"
                        outputStream.write(newLogLine.toByteArray())
                        outputStream.flush()
                        // Example: a file of 31,457,300 bytes exceeds 31,457,280, so the next line
                        // goes to a file named after the current second.
                        if (currentFile?.length()!! > maxFileSize) {
                            openLogWriter()
                        }
                    }
                } catch (e: Exception) {
                    // 写日志失败时忽略
                }
            }
        }
    }

    private fun deleteOldLogs() {
        // Lists the logs folder, the parent of the day folder. Returns early if the path or the
        // listing is null.
        val oldFiles = currentLogPath?.let {
            val logDir = File(it)
            logDir.parentFile?.listFiles()?.map { f -> f.absolutePath }
        } ?: return
        println("CachedLogger old file is $oldFiles")

        val filesToDelete = oldFiles.filter { it != currentLogPath }

        filesToDelete.forEach {
            SafeRunner.runSafely { File(it).deleteRecursively() }
        }
    }


    @Synchronized
    private fun initWithPermissions() {
        // The request is skipped only if both permissions are already held. Either way,
        // setupLogPath runs only once access is granted.
        application?.let { app ->
            // 1. 检查权限
            if (!PermissionsUtil.hasPermission(
                    app, arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
            ) {
                // 2. 申请权限
                PermissionsUtil.requestPermission(
                    app,
                    object : PermissionListener {
                        override fun permissionGranted(permission: Array<String>) {
                            setupLogPath(packageName = app.packageName)
                        }

                        // A denial leaves the path unset, so nothing is written.
                        override fun permissionDenied(permission: Array<String>) {
                            // 权限被拒绝时不再申请
                            println("CachedLogger permission denied")
                        }
                    },
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
            } else {
                // 权限已经授予
                setupLogPath(packageName = app.packageName)
            }
        }
    }
}
