package com.yy.mobile.http

/**
 * A request that failed; responseData is the server's answer text, or null when none came.
 */
open class RequestError(message: String, val responseData: String?, cause: Throwable? = null) :
    Exception(message, cause)
