/*
 * Holds one feedback submission, built through a Builder that keeps its defaults when a setter
 * gets empty input. Builder.create copies every field, turns the numeric uid into a string and
 * wraps the status listener in a WeakReference. The consumers and upload listeners in this package
 * read statusListener through ?.get() to report failure, progress or completion.
 */
package com.yy.mobile.ui.feedback

import android.text.TextUtils
import java.lang.ref.WeakReference

class FeedbackData {
    var contentType: String? = null
    var imagePathlist: List<String>? = null

    var appId = ""
    var feedbackMsg = ""
    var contactInfo = ""
    var marketChannel = ""
    var guid = ""
    var yyId = ""
    var uid = ""

    /**
     * Stays null unless the builder received a non-empty URL.
     */
    var uploadUrl: String? = null

    /**
     * Weak, so a listener held nowhere else can be collected. Callers then get null from get() and
     * the callback is skipped.
     */
    var statusListener: WeakReference<FeedbackStatusListener>? = null

    /**
     * An empty appId or feedbackMsg passed here leaves the empty-string default. uid is stored as
     * given, including 0.
     */
    class Builder(appId: String, uid: Long, feedbackMsg: String) {
        internal var appId = ""
        internal var uid: Long = 0
        internal var feedbackMsg = ""
        internal var contactInfo = ""
        internal var marketChannel = ""
        internal var guid = ""
        /**
         * Defaults to "0" here, unlike the empty default on FeedbackData. A built object therefore
         * has "0" when setYYId is never called or only gets empty input.
         */
        internal var yyId = "0"
        internal var contentType: String? = null
        internal var uploadUrl: String? = null
        internal var imagePathlist: List<String>? = null

        internal var feedbackStatusListener: FeedbackStatusListener? = null

        init {
            if (!TextUtils.isEmpty(appId)) {
                this.appId = appId
            }
            this.uid = uid
            if (!TextUtils.isEmpty(feedbackMsg)) {
                this.feedbackMsg = feedbackMsg
            }
        }

        /**
         * Null or empty input is ignored and the earlier value is kept, so passing "" cannot clear
         * a field. The other String setters follow the same rule.
         */
        fun setMarketChannel(marketChannel: String?): Builder {
            if (!TextUtils.isEmpty(marketChannel)) {
                this.marketChannel = marketChannel!!
            }
            return this
        }

        fun setContactInfo(contactInfo: String?): Builder {
            if (!TextUtils.isEmpty(contactInfo)) {
                this.contactInfo = contactInfo!!
            }
            return this
        }

        /**
         * Unlike the String setters, this stores the list without any check, so an empty list is
         * kept as it is.
         */
        fun setImagePathlist(imagePathlist: List<String>): Builder {
            this.imagePathlist = imagePathlist
            return this
        }

        fun setGuid(guid: String?): Builder {
            if (!TextUtils.isEmpty(guid)) {
                this.guid = guid!!
            }
            return this
        }

        fun setYYId(yyId: String?): Builder {
            if (!TextUtils.isEmpty(yyId)) {
                this.yyId = yyId!!
            }
            return this
        }

        fun setContentType(contentType: String?): Builder {
            if (!TextUtils.isEmpty(contentType)) {
                this.contentType = contentType
            }
            return this
        }

        fun setUploadUrl(uploadUrl: String?): Builder {
            if (!TextUtils.isEmpty(uploadUrl)) {
                this.uploadUrl = uploadUrl
            }
            return this
        }

        /**
         * Null is accepted and later becomes a WeakReference to null.
         */
        fun setFeedbackStatusListener(feedbackStatusListener: FeedbackStatusListener?): Builder {
            this.feedbackStatusListener = feedbackStatusListener
            return this
        }

        fun create(): FeedbackData {
            val feedbackData = FeedbackData()
            feedbackData.imagePathlist = this.imagePathlist
            feedbackData.appId = this.appId
            // For example, uid 12345L becomes "12345".
            feedbackData.uid = this.uid.toString()
            feedbackData.contactInfo = this.contactInfo
            feedbackData.feedbackMsg = this.feedbackMsg
            feedbackData.guid = this.guid
            feedbackData.marketChannel = this.marketChannel
            feedbackData.yyId = this.yyId
            feedbackData.contentType = this.contentType
            feedbackData.uploadUrl = this.uploadUrl
            // A WeakReference is created even for a null listener, so statusListener is non-null
            // on every built object.
            feedbackData.statusListener = WeakReference(feedbackStatusListener)
            return feedbackData
        }
    }

    /**
     * onFailure is driven by log-collection and upload errors, onProgressChange by upload
     * progress, and onComplete by a successful upload response.
     */
    interface FeedbackStatusListener {
        enum class FailReason {
            CollectLogFail,
            UploadFail
        }

        fun onFailure(failReason: FailReason)
        fun onComplete()
        fun onProgressChange(progress: Int)
    }
}
