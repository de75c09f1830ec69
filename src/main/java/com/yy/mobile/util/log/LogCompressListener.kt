/*
 * LogManager tells it whether packing failed or finished, with the pack path or null.
 */
package com.yy.mobile.util.log

interface LogCompressListener {
    fun onCompressError(errNo: Int)
    fun onCompressFinished(packPath: String?)
}
