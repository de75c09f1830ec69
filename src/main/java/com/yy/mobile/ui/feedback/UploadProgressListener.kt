/*
 * Forwards each upload progress update, truncated to an Int, to the listener on
 * LogUploadTaskCompat.feedbackData. Nothing is reported once that data or listener is gone.
 */
package com.yy.mobile.ui.feedback

import com.yy.mobile.http.ProgressInfo
import com.yy.mobile.http.ProgressListener
import com.yy.mobile.util.log.MLog

internal object UploadProgressListener : ProgressListener {
    override fun onProgress(info: ProgressInfo?) {
        MLog.info("feedback_LogUploadTask", "uploadFeedBack progress: $info")
        LogUploadTaskCompat.feedbackData?.statusListener?.get()?.onProgressChange(info!!.progress.toInt())
    }
}
