// Stand-in for the app's sign-in, which is not part of this module: it only holds the uid of the
// signed-in account, 0 while nobody is signed in.
package com.yy.mobile.bizmodel.login

object LoginUtil {
    private var uid = 0L

    fun getUid(): Long = uid

    /** Called by the app's sign-in, or a test. */
    fun setUid(uid: Long) {
        this.uid = uid
    }
}
