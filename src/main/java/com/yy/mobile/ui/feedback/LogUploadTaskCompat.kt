/*
 * Runs a feedback upload. execute stores the application context and the FeedbackData in shared
 * fields, then starts log packing on an RxJava io thread through consumer classes. uploadFeedBack
 * later posts the resulting pack together with the feedback's fields. toast and uploadFeedBack
 * read those shared fields, so they depend on execute having run first. A second execute replaces
 * the fields for any upload still under way.
 */
package com.yy.mobile.ui.feedback

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.yy.mobile.http.RequestManager
import com.yy.mobile.util.log.MLog
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Packs the logs and images of a feedback on an io thread and uploads them with its fields.
 */
object LogUploadTaskCompat {
    private var appContext: Context? = null

    var feedbackData: FeedbackData? = null

    fun execute(context: Context, feedbackData: FeedbackData, callByServer: Boolean) {
        appContext = context.applicationContext
        this.feedbackData = feedbackData
        Observable.just(0)
            .subscribeOn(Schedulers.io())
            .subscribe(ExecuteLogCompressConsumer(callByServer, feedbackData), ExecuteErrorConsumer(callByServer, feedbackData))
    }

    /** Shows nothing when the server asked for the logs. */
    fun toast(msg: String, callByServer: Boolean) {
        if (callByServer) {
            return
        }
        // Toasts must be shown on the main thread, and callers here run on io or OkHttp threads.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun uploadFeedBack(packPath: String, callByServer: Boolean) {
        // Throws when execute has stored no feedback.
        val data = feedbackData!!
        val fields = linkedMapOf(
            "appId" to data.appId,
            "feedbackMsg" to data.feedbackMsg,
            "contactInfo" to data.contactInfo,
            "marketChannel" to data.marketChannel,
            "guid" to data.guid,
            "yyId" to data.yyId,
            "uid" to data.uid
        )
        // contentType is sent only when it is set, and after the fixed fields, because a linked
        // map keeps insertion order.
        data.contentType?.let { fields["contentType"] = it }
        MLog.info("feedback_LogUploadTask", "uploadFeedBack url=${data.uploadUrl}, packPath=$packPath")
        RequestManager.submitMultipartForm(data.uploadUrl!!, fields, File(packPath),
            UploadResponseListener(callByServer, packPath), UploadErrorListener(callByServer, packPath), UploadProgressListener)
    }
}
