/*
 * Handles an error from the log-collection stream. It logs the throwable, shows failure toast
 * number 3 and reports CollectLogFail to the status listener while that listener is still
 * reachable.
 */
package com.yy.mobile.ui.feedback

import com.yy.mobile.util.log.MLog
import io.reactivex.functions.Consumer

internal class ExecuteErrorConsumer(private val callByServer : Boolean, private val feedbackData: FeedbackData) : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        MLog.error("feedback_LogUploadTask", "execute exception: ", throwable)
        LogUploadTaskCompat.toast(
            "反馈失败（3），请联系客服",
            callByServer
        )
        feedbackData.statusListener?.get()?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.CollectLogFail)
    }
}
