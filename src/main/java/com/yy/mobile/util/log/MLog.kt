/*
 * Writes every line to logcat at once and keeps a timestamped copy in a shared in-memory buffer.
 * flush appends that buffer to one file per day and always empties it. append and flush are both
 * synchronized on the object, so lines from different threads never interleave mid-line. A line
 * added while flush is writing waits and is not lost.
 */
package com.yy.mobile.util.log

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Logs to android.util.Log and, on flush(), to the day's file in LogManager's log folder. */
object MLog {
    private val buffer = StringBuilder()

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
        append("I", tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
        append("E", tag, msg)
    }

    fun error(tag: String, msg: String, t: Throwable?) {
        Log.e(tag, msg, t)
        // The stack trace becomes extra lines of the same entry.
        append("E", tag, msg + "\n" + Log.getStackTraceString(t))
    }

    /** Without a log folder the buffered lines are dropped. */
    @Synchronized
    fun flush() {
        val dir = LogManager.getInstance().logDir
        if (dir != null && buffer.isNotEmpty()) {
            dir.mkdirs()
            val name = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) + ".log"
            File(dir, name).appendText(buffer.toString())
        }
        buffer.setLength(0)
    }

    @Synchronized
    private fun append(level: String, tag: String, msg: String) {
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        buffer.append(time).append(' ').append(level).append('/').append(tag).append(": ").append(msg).append('\n')
    }
}
