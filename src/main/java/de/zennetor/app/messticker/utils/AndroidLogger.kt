/*
 * Sends errors to the Android log under the tag "messticker"; isDebug reports false and plain log
 * messages are dropped.
 */
package de.zennetor.app.messticker.utils

import android.util.Log

class AndroidLogger : Logger {

    override fun isDebug(): Boolean {
        return false
    }

    override fun logError(logMessage: String, throwable: Throwable?) {
        Log.e("messticker", logMessage, throwable)
    }

    override fun log(logMessage: String) {
        // debug output is disabled
    }
}
