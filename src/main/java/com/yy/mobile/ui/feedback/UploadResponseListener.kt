/*
 * Handles a successful feedback upload. It logs the response, calls onComplete on the shared
 * feedbackData listener, shows a success toast and deletes the compressed pack if it still exists.
 */
package com.yy.mobile.ui.feedback

import com.yy.mobile.http.ResponseListener
import com.yy.mobile.util.BasicFileUtils
import com.yy.mobile.util.log.MLog

internal class UploadResponseListener(private val callByServer :Boolean, private val compressFilePath : String) : ResponseListener<String?> {

    override fun onResponse(response: String?) {
        MLog.info("feedback_LogUploadTask", "uploadFeedBack response=$response")
        // Exceptions here are only logged, so a throwing onComplete skips the toast and the file
        // removal.
        try {
            LogUploadTaskCompat.feedbackData?.statusListener?.get()?.onComplete()
            LogUploadTaskCompat.toast("感谢您的反馈，我们会认真考虑您的意见", callByServer)
            if (BasicFileUtils.isFileExisted(compressFilePath)) {
                BasicFileUtils.removeDir(compressFilePath)
            }
        } catch (e: Exception) {
            MLog.error("feedback_LogUploadTask", "uploadFeedBack remove oversize log error", e)
        }
    }
}
