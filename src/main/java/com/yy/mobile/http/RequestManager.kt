/*
 * Posts form fields plus one zip file as a multipart request through a shared OkHttpClient, and
 * reports the outcome to listeners. The form is wrapped in ProgressBody, which counts bytes as
 * OkHttp writes them. The call is enqueued, so every callback runs on an OkHttp thread. A request
 * that gets no answer becomes a NoConnectionError. An answer is read in full, then goes to the
 * response listener on a 2xx status and to the error listener otherwise.
 */
package com.yy.mobile.http

import com.yy.mobile.http.error.NoConnectionError
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import java.io.File
import java.io.IOException

object RequestManager {
    private val client = OkHttpClient()

    /** Posts the fields and the file as one multipart form, off the calling thread. */
    fun submitMultipartForm(url: String, fields: Map<String, String>, file: File,
                            responseListener: ResponseListener<String?>,
                            errorListener: ResponseErrorListener,
                            progressListener: ProgressListener) {
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
        fields.forEach { (name, value) -> form.addFormDataPart(name, value) }
        // This part is always named "file" and typed as a zip, whatever the file holds.
        form.addFormDataPart("file", file.name, file.asRequestBody("application/zip".toMediaType()))
        val request = Request.Builder().url(url).post(ProgressBody(form.build(), progressListener)).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                errorListener.onErrorResponse(NoConnectionError(e))
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, and the body text is read before the status check so
                // error answers carry it too.
                val body = response.use { it.body?.string() }
                if (response.isSuccessful) {
                    responseListener.onResponse(body)
                } else {
                    // For example, a 500 answer with body "down" gives RequestError("HTTP 500",
                    // "down").
                    errorListener.onErrorResponse(RequestError("HTTP " + response.code, body))
                }
            }
        })
    }

    private class ProgressBody(private val body: RequestBody, private val listener: ProgressListener) : RequestBody() {
        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            val counting = object : ForwardingSink(sink) {
                // Counts from zero on each writeTo call.
                var written = 0L
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    written += byteCount
                    // Reports after every chunk, for example 8192, then 16384, then 20000 of a
                    // 20000-byte body; total is -1 when the body's length is unknown.
                    listener.onProgress(ProgressInfo(written, total))
                }
            }.buffer()
            body.writeTo(counting)
            // The buffered wrapper holds bytes until it is flushed; without this the tail of the
            // body would be neither sent nor counted.
            counting.flush()
        }
    }
}
