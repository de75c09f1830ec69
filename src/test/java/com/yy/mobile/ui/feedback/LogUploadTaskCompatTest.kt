/*
 * Robolectric tests run LogUploadTaskCompat end to end. MLog lines go into a temporary log folder,
 * LogManager packs them, and the upload goes to a MockWebServer. Each test calls send, which waits
 * on a latch for the FeedbackStatusListener's final event, then waits for the pack folder to
 * empty. It then runs the main looper so posted toasts appear, and returns the latest toast. The
 * checks cover the user and server paths, HTTP and connection failures, and collection failures,
 * through toast text and listener events.
 */
package com.yy.mobile.ui.feedback

import android.os.Looper
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.ui.feedback.FeedbackData.FeedbackStatusListener
import com.yy.mobile.util.log.LogManager
import com.yy.mobile.util.log.MLog
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class LogUploadTaskCompatTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val server = MockWebServer()
    /**
     * Synchronized because listener callbacks arrive on io and OkHttp threads while the test
     * thread reads the list.
     */
    private val events = Collections.synchronizedList(mutableListOf<String>())
    /**
     * A latch counts down only once, so send replaces it for each call; onFailure and onComplete
     * count it down, and progress does not.
     */
    private var done = CountDownLatch(1)
    private lateinit var logDir: File

    private val listener = object : FeedbackStatusListener {
        override fun onFailure(failReason: FeedbackStatusListener.FailReason) = end(failReason.name)
        override fun onComplete() = end("complete")
        override fun onProgressChange(progress: Int) {
            events += "progress"
        }

        fun end(event: String) {
            events += event
            done.countDown()
        }
    }

    @Before
    fun setUp() {
        logDir = tmp.newFolder("logs")
        LogManager.getInstance().logDir = logDir
        LoginUtil.setUid(7)
    }

    @After
    fun tearDown() = server.shutdown()

    /** Sends a feedback and returns the toast shown once the listener has its answer. */
    private fun send(callByServer: Boolean, url: String? = server.url("/feedback").toString(), uploads: Boolean = true,
                     images: List<String> = emptyList()): String? {
        events.clear()
        done = CountDownLatch(1)
        val data = FeedbackData.Builder("app", 7, "slow").setContactInfo("mail").setUploadUrl(url)
            .setImagePathlist(images).setFeedbackStatusListener(listener).create()
        LogUploadTaskCompat.execute(RuntimeEnvironment.getApplication(), data, callByServer)
        // Fails the test when no final event arrives within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // The upload listeners toast after the status callback, then remove the pack.
        val pack = File(logDir, "pack")
        // Polls for up to about 4 seconds (201 × 20 ms) for the upload listeners to delete the
        // pack; tests with no upload pass uploads = false to skip this and the check below.
        for (i in 0..200) if (uploads && pack.list().orEmpty().isNotEmpty()) Thread.sleep(20)
        if (uploads) assertEquals(0, pack.list()!!.size)
        // Runs the Handler posts made by LogUploadTaskCompat.toast so the toast exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun builderKeepsDefaultsForEmptyValues() {
        val data = FeedbackData.Builder("", 42, "").setContactInfo("").setGuid(null).setYYId("").create()
        // Empty inputs end up as shown: a null guid becomes "", an empty yyId becomes "0", and uid
        // is the builder's second argument as text.
        assertEquals(listOf("", "", "", "", "0", "42"),
            listOf(data.appId, data.feedbackMsg, data.contactInfo, data.guid, data.yyId, data.uid))
        // The status listener reference exists but holds nothing when none was set.
        assertNull(data.statusListener!!.get())
    }

    @Test
    fun userFeedbackUploadsFieldsLogsAndImages() {
        server.enqueue(MockResponse().setBody("ok"))
        MLog.info("test", "first line")
        MLog.error("test", "second line")
        // Each image file holds its own name as text, so zip entry contents can be checked by
        // name.
        val images = listOf("a.png", "b.png").map { tmp.newFile(it).apply { writeText(it) }.path }
        assertEquals("感谢您的反馈，我们会认真考虑您的意见", send(false, images = images))
        // distinct folds the many progress events into one, followed by the single complete.
        assertEquals(listOf("progress", "complete"), events.distinct())

        val request = server.takeRequest()
        assertEquals("POST /feedback", request.method + " " + request.path)
        // The boundary taken from the Content-Type header splits the multipart body.
        val reader = MultipartReader(request.body, request.getHeader("Content-Type")!!.substringAfter("boundary="))
        val parts = generateSequence { reader.nextPart() }.associate {
            // Maps each part's form name, read from Content-Disposition, to its raw bytes.
            it.headers["Content-Disposition"]!!.substringAfter("name=\"").substringBefore('"') to it.body.readByteArray()
        }
        assertEquals(mapOf("appId" to "app", "feedbackMsg" to "slow", "contactInfo" to "mail", "marketChannel" to "",
            "guid" to "", "yyId" to "0", "uid" to "7"), (parts - "file").mapValues { String(it.value) })
        val zip = ZipInputStream(parts["file"]!!.inputStream())
        val entries = generateSequence { zip.nextEntry }.associate { it.name to String(zip.readBytes()) }
        assertEquals(listOf("a.png", "b.png"), listOf(entries["a.png"], entries["b.png"]))
        // Exactly one .log entry is expected, and it must hold both MLog lines written above.
        val log = entries.filterKeys { it.endsWith(".log") }.values.single()
        assertTrue(log.contains("I/test: first line") && log.contains("E/test: second line"))
    }

    @Test
    fun serverRequestUploadsWithoutToast() {
        server.enqueue(MockResponse().setBody("ok"))
        // With callByServer true, toast returns early, so no toast is recorded.
        assertNull(send(true))
        assertEquals("complete", events.last())
    }

    @Test
    fun uploadFailuresReportUploadFail() {
        server.enqueue(MockResponse().setResponseCode(500).setBody("down"))
        // A 500 answer is shown to the user as code 4.
        assertEquals("反馈失败（4），请联系客服", send(false))
        assertEquals("UploadFail", events.last())

        val url = server.url("/feedback").toString()
        // With the server shut down the connection fails, and the network toast replaces the coded
        // one.
        server.shutdown()
        assertEquals("网络不给力", send(false, url))
        assertEquals("UploadFail", events.last())
    }

    @Test
    fun collectionFailuresReportCollectLogFail() {
        // With no log folder, LogManager finds no files and reports a null pack, which is shown as
        // code 2.
        LogManager.getInstance().logDir = null
        assertEquals("反馈失败（2），请联系客服", send(false, uploads = false))
        // Only the failure event arrives, with no progress, because nothing is uploaded.
        assertEquals(listOf("CollectLogFail"), events)

        LogManager.getInstance().logDir = logDir
        MLog.info("test", "line")
        // With the folder restored, a null upload URL is shown as code 3 and is still reported as
        // CollectLogFail.
        assertEquals("反馈失败（3），请联系客服", send(false, url = null, uploads = false))
        assertEquals(listOf("CollectLogFail"), events)
    }
}
