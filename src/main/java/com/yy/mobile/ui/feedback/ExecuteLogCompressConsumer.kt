/*
 * Starts log collection when the upstream emits a value, and ignores that value. It registers a
 * compress listener, flushes pending logs, then asks LogManager to collect and pack them. A
 * non-null pack path is handed to LogUploadTaskCompat.uploadFeedBack. A compress error or a null
 * path ends with a numbered toast and CollectLogFail.
 */
package com.yy.mobile.ui.feedback

import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.log.LogCompressListener
import com.yy.mobile.util.log.LogManager
import com.yy.mobile.util.log.MLog
import io.reactivex.functions.Consumer

internal class ExecuteLogCompressConsumer(private val callByServer : Boolean, private val feedbackData: FeedbackData) : Consumer<Int> {
    override fun accept(ignored: Int?) {
        LogManager.getInstance().setCompressListener(object : LogCompressListener {
            override fun onCompressError(errNo: Int) {
                MLog.error("feedback_LogUploadTask", "onCompressError errNo：$errNo")
                LogUploadTaskCompat.toast(
                    "反馈失败（1），请联系客服",
                    callByServer
                )
                feedbackData.statusListener?.get()?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.CollectLogFail)
            }

            override fun onCompressFinished(packPath: String?) {
                MLog.info("feedback_LogUploadTask", "onCompressFinished packPath：$packPath")
                // Compress error and null path use different toast numbers (1 and 2), so the two
                // cases can be told apart.
                if (packPath != null) {
                    LogUploadTaskCompat.uploadFeedBack(packPath, callByServer)
                } else {
                    LogUploadTaskCompat.toast(
                        "反馈失败（2），请联系客服",
                        callByServer
                    )
                    feedbackData.statusListener?.get()
                        ?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.CollectLogFail)
                }
            }
        })
        // Flushes buffered log output before collecting, so the packed files hold the latest
        // entries.
        MLog.flush()
        // A null image list is replaced by an empty list, so the collector never receives null.
        LogManager.getInstance().collectLogBySize(System.currentTimeMillis(), 8, LoginUtil.getUid(), feedbackData.imagePathlist?:emptyList())
    }
}
