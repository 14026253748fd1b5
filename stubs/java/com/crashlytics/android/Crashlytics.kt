// Stand-in for the crash-reporting SDK (a service, not rebuilt): writes to the Android log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    private const val TAG = "Crashlytics"

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun setUserName(name: String) {
        Log.i(TAG, "user: $name")
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.e(TAG, "exception", throwable)
    }
}
