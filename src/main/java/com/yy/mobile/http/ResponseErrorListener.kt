/*
 * Receives the RequestError of a request that failed or got no answer.
 */
package com.yy.mobile.http

interface ResponseErrorListener {
    fun onErrorResponse(error: RequestError)
}
