package com.yy.mobile.util.log

import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LogManager private constructor() {
    /** The folder MLog writes to, set once by the app at start. */
    var logDir: File? = null

    private var compressListener: LogCompressListener? = null

    fun setCompressListener(listener: LogCompressListener?) {
        compressListener = listener
    }

    /**
     * Zips the newest log files, up to maxSizeMB megabytes in all, and the images that exist into a
     * new pack in the folder "pack" of the log folder.
     */
    fun collectLogBySize(time: Long, maxSizeMB: Int, uid: Long, imagePaths: List<String>) {
        // Stops at the first file that would pass the limit: with 1 MB, logs of 600 KB then 500 KB
        // keep only the first.
        var size = 0L
        // A null log folder gives no logs, but images can still be packed.
        val logs = logDir?.listFiles { file -> file.isFile }.orEmpty()
            .sortedByDescending { it.lastModified() }
            .takeWhile { size += it.length(); size <= maxSizeMB * 1024L * 1024L }
        val files = logs + imagePaths.map { File(it) }.filter { it.isFile }
        // Nothing to pack is reported as finished with null, not as an error.
        if (files.isEmpty()) {
            compressListener?.onCompressFinished(null)
            return
        }
        // The same uid and time write over an earlier pack.
        val pack = File(File(logDir, "pack"), "feedback_${uid}_$time.zip")
        try {
            pack.parentFile?.mkdirs()
            ZipOutputStream(pack.outputStream()).use { zip ->
                files.forEach { file ->
                    zip.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
        } catch (e: IOException) {
            MLog.error("LogManager", "collectLogBySize failed", e)
            // Error 1: the pack could not be written.
            compressListener?.onCompressError(1)
            return
        }
        compressListener?.onCompressFinished(pack.absolutePath)
    }

    companion object {
        private val instance = LogManager()

        @JvmStatic
        fun getInstance(): LogManager = instance
    }
}
