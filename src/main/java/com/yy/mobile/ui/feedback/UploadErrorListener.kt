/*
 * Handles a failed feedback upload. It logs the error, reports UploadFail to the listener on the
 * shared LogUploadTaskCompat.feedbackData, shows a toast and deletes the compressed pack if it
 * exists.
 */
package com.yy.mobile.ui.feedback

import com.yy.mobile.http.RequestError
import com.yy.mobile.http.ResponseErrorListener
import com.yy.mobile.http.error.NoConnectionError
import com.yy.mobile.util.BasicFileUtils
import com.yy.mobile.util.log.MLog

internal class UploadErrorListener(private val callByServer: Boolean, private val compressFilePath : String) : ResponseErrorListener {

    override fun onErrorResponse(error: RequestError) {
        MLog.info("feedback_LogUploadTask", "uploadFeedBack error:"
                + error + ", responseData=" + error.responseData)
        // Any exception in this block is only logged. An exception from the listener therefore
        // skips both the toast and the file removal.
        try {
            LogUploadTaskCompat.feedbackData?.statusListener?.get()?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.UploadFail)
            LogUploadTaskCompat.toast(
                if (error is NoConnectionError) "网络不给力" else "反馈失败（4），请联系客服",
                callByServer
            )
            if (BasicFileUtils.isFileExisted(compressFilePath)) {
                BasicFileUtils.removeDir(compressFilePath)
            }
        } catch (e: Exception) {
            MLog.error("feedback_LogUploadTask", "uploadFeedBack remove oversize log error", e)
        }
    }
}
