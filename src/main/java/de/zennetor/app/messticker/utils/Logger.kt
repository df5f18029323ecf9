/*
 * Logging contract covering errors with an optional throwable, plain messages and a debug-mode
 * query.
 */
package de.zennetor.app.messticker.utils

interface Logger {
    fun logError(logMessage: String,throwable: Throwable?=null)
    fun log(logMessage: String)
    fun isDebug(): Boolean
}
