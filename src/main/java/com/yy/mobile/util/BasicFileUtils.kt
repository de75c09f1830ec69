package com.yy.mobile.util

import java.io.File

object BasicFileUtils {
    /**
     * False for a null path as well as for a missing file.
     */
    fun isFileExisted(path: String?): Boolean = path != null && File(path).exists()

    /**
     * Deletes the file, or the folder with all in it.
     */
    fun removeDir(path: String?): Boolean = path != null && File(path).deleteRecursively()
}
