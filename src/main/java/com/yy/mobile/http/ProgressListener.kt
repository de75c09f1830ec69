/*
 * Receives upload progress, one ProgressInfo after each write RequestManager counts.
 */
package com.yy.mobile.http

interface ProgressListener {
    fun onProgress(info: ProgressInfo?)
}
