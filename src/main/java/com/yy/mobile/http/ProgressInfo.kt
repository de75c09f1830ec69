package com.yy.mobile.http

/**
 * Bytes of a request body written so far, and of the whole body.
 */
data class ProgressInfo(val progress: Long, val total: Long)
