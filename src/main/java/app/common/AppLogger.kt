/*
 * Sends info and error messages to the Android log under one shared tag.
 */
package app.common

import android.util.Log

object AppLogger {
    fun logInfo(message: String) {
        Log.i("<SHARED>", message)
    }
    fun logError(message: String, throwable: Throwable?) {
        Log.e("<SHARED>", message, throwable)
    }
}
