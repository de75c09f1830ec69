package com.yy.mobile.http.error

import com.yy.mobile.http.RequestError
import java.io.IOException

/**
 * The request got no answer: no connection, refused or timed out.
 */
class NoConnectionError(cause: IOException) : RequestError(cause.toString(), null, cause)
